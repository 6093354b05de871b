/*
 * Describes one settings row: icon, title, optional detail text, and the click callback.
 */
package com.fenletix.android.ui

import androidx.compose.ui.graphics.vector.ImageVector

internal data class SettingEntry(
    val icon: ImageVector,
    val title: String,
    val detail: String?,
    val action: () -> Unit,
)
