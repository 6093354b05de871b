/*
 * Builds a lazy-list item that shows the translated revenue-trend section heading through
 * RevenueSectionTitle, with mwText choosing the string for the given language.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fenletix.android.core.mwText

internal fun RevenueTrendTitleItem(
    language: String,
): @Composable LazyItemScope.() -> Unit = {
    RevenueSectionTitle(
        mwText(
            language,
            fr = "Évolution des revenus",
            en = "Revenue trend",
            ln = "Ndenge mosolo ezali kokota",
        ),
    )
}
