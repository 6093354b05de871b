/*
 * Shows a quantity as centered, extra-bold 17 sp text in a field at least 42 dp wide.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Quantity label shown inside the quantity control.
internal class TicketQuantityLabel(val quantity: Int) {

    @Composable
    operator fun invoke() {
        // The minimum width keeps the label from shrinking as the digit count changes, so 9 and 10
        // both take 42 dp unless the text needs more.
        Text(
            text = quantity.toString(),
            modifier = Modifier.widthIn(min = 42.dp).padding(vertical = 8.dp),
            fontSize = 17.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
        )
    }
}
