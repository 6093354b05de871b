/*
 * Draws the localized "see all" text with an arrow. Content() extends RowScope, so it runs only
 * inside a Row-based slot such as a button's content.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.fenletix.android.core.mwText

// Label of the "see all" text button.
internal class ProfileActivitySeeAllLabel(private val language: String) {

    @Composable
    fun RowScope.Content() {
        Text(mwText(language, "Voir tout \u2192", "See all \u2192", "Mona nyonso \u2192"))
    }
}
