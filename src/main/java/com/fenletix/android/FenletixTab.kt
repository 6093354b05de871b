/*
 * Lists five tabs, each with its icon. FenletixApp starts on HOME and pairs each tab with a label
 * in the map that it hands to the bottom bar.
 */
package com.fenletix.android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.ui.graphics.vector.ImageVector

enum class FenletixTab(val icon: ImageVector) {
    HOME(Icons.Default.Home),
    EXPLORE(Icons.Default.Search),
    CREATE(Icons.Default.AddCircle),
    FAVORITES(Icons.Outlined.BookmarkBorder),
    PROFILE(Icons.Default.Person),
}
