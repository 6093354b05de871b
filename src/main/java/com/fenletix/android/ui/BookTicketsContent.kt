/*
 * Lays out a booking control's label inside a row: a ticket icon, an 8 dp gap, then bold text that
 * mwText picks from three translations for the given language.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText

@Composable
internal fun RowScope.BookTicketsContent(language: String) {
    // The icon has no content description because the text beside it already names the action.
    Icon(Icons.Filled.ConfirmationNumber, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    Text(
        mwText(
            language,
            "Réserver des billets",
            "Book tickets",
            "Bomba batike"
        ),
        fontWeight = FontWeight.Bold
    )
}
