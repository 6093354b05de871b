/*
 * Maps an evidence type string to a Material icon and draws it tinted in the theme's primary
 * colour with 10dp padding. The icon is decorative only, since its content description is null.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Badge
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Newspaper
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Leading icon of an evidence row, chosen by the evidence type.
@Composable
internal fun EvidenceTypeIcon(type: String) {
    // Matching is exact and case-sensitive. Only "identity" and "press_or_media" get their own
    // icons, and any other value falls back to the Description icon.
    Icon(
        imageVector = when (type) {
            "identity" -> Icons.Default.Badge
            "press_or_media" -> Icons.Default.Newspaper
            else -> Icons.Default.Description
        },
        contentDescription = null,
        modifier = Modifier.padding(10.dp),
        tint = MaterialTheme.colorScheme.primary,
    )
}
