/*
 * Builds a lazy-list item that shows the translated top-performing-event section heading through
 * RevenueSectionTitle, with mwText choosing the string for the given language.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.fenletix.android.core.mwText

internal fun TopEventTitleItem(
    language: String,
): @Composable LazyItemScope.() -> Unit = {
    RevenueSectionTitle(
        mwText(
            language,
            fr = "Événement le plus performant",
            en = "Top-performing event",
            ln = "Événement oyo esali malamu koleka",
        ),
    )
}
