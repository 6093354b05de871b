/*
 * Draws the status slot for evidence uploads, switching between two composables on one flag that
 * the caller owns.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shows a spinner while an upload runs, otherwise an add icon.
@Composable
internal fun EvidenceUploadStatusIcon(busy: Boolean) {
    // The flag is read on each recomposition, so the slot swaps as soon as the caller's state
    // changes.
    if (busy) {
        // Padding is applied before size, so 16dp sizes the indicator itself and its total
        // footprint is 32dp.
        CircularProgressIndicator(Modifier.padding(8.dp).size(16.dp), strokeWidth = 2.dp)
    } else {
        // Screen readers get no label from this icon, because its content description is null.
        Icon(
            Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.padding(8.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
