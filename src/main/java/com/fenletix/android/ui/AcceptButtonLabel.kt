/*
 * Renders the bold label for an accept button inside a row, with mwText choosing its text from the
 * given language.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.fenletix.android.core.mwText

@Composable
internal fun RowScope.AcceptButtonLabel(language: String) {
    Text(
        mwText(language, "Accepter", "Accept", "Ndima"),
        fontWeight = FontWeight.Bold,
    )
}
