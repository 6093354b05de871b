/*
 * Draws a bold price string with fixed padding, and takes its color from the current MaterialTheme
 * according to the selection flag.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Price text of a ticket type; uses the on-primary color when the type is selected.
internal class TicketPriceLabel(val selected: Boolean, val price: String) {

    @Composable
    operator fun invoke() {
        // The color is read from the theme on each composition, so a theme change recolors the
        // label.
        val color = if (selected) {
            MaterialTheme.colorScheme.onPrimary
        } else {
            MaterialTheme.colorScheme.onSurface
        }
        // The price is shown exactly as given, with 12 dp of padding left and right and 7 dp above
        // and below.
        Text(
            text = price,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 7.dp),
            color = color,
            fontWeight = FontWeight.Bold,
        )
    }
}
