/*
 * Shows a filled bookmark while the favorite state is true and an outlined one otherwise; reading
 * that MutableState here makes the icon recompose whenever its value changes.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.BookmarkBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.FavoriteIcon(favorite: MutableState<Boolean>) {
    Icon(
        if (favorite.value) Icons.Filled.Bookmark else Icons.Filled.BookmarkBorder,
        contentDescription = null,
    )
}
