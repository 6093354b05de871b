/*
 * Builds a lazy-list item that holds the translated "Overview" section heading, drawn through the
 * shared RevenueSectionTitle composable.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fenletix.android.core.mwText

internal fun RevenueOverviewTitleItem(
    language: String,
): @Composable LazyItemScope.() -> Unit = {
    RevenueSectionTitle(
        mwText(language, fr = "Vue d’ensemble", en = "Overview", ln = "Botali mobimba"),
    )
}
