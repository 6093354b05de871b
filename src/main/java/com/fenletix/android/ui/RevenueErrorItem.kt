/*
 * Builds a lazy-list item with a translated message saying the analytics could not load, drawn in
 * the theme's error colour. Unlike the empty-state item, it uses a plain Text instead of a shared
 * revenue component.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.fenletix.android.core.mwText

internal fun RevenueErrorItem(
    language: String,
): @Composable LazyItemScope.() -> Unit = {
    Text(
        text =
            mwText(
                language,
                fr = "Impossible de charger les statistiques.",
                en = "Unable to load analytics.",
                ln = "Tokoki te komona ba statistique.",
            ),
        color = MaterialTheme.colorScheme.error,
    )
}
