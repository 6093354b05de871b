/*
 * Builds a lazy-list item that shows RevenueEmpty with a translated message saying the chosen
 * period has no data yet, picked by language through mwText.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fenletix.android.core.mwText

internal fun RevenueEmptyItem(
    language: String,
): @Composable LazyItemScope.() -> Unit = {
    RevenueEmpty(
        mwText(
            language,
            fr = "Pas encore de données sur cette période",
            en = "No data yet for this period",
            ln = "Ba données ezali naino te na eleko oyo",
        ),
    )
}
