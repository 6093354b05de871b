/*
 * Draws the inside of a reject button the same way the approve content is drawn: a close icon, a 6
 * dp gap, and a label from mwText.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fenletix.android.core.mwText

@Composable
fun RowScope.RejectButtonContent(language: String) {
    // The icon passes null as its content description, so only the label names the action.
    Icon(Icons.Default.Close, null); Spacer(Modifier.width(6.dp)); Text(mwText(language, "Refuser", "Reject", "Boyá"))
}
