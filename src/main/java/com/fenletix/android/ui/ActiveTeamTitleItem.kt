/*
 * Draws a bold 20 sp heading for the active team section as a lazy list item, passing the French,
 * English and ln wordings to mwText with the language.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.fenletix.android.core.mwText

internal class ActiveTeamTitleItem(private val language: String) {
    /**
     * The scope argument goes unused, so this item has the same invoke shape as the other team
     * list items.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Text(
            mwText(language, fr = "Équipe active", en = "Active team", ln = "Équipe active"),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
