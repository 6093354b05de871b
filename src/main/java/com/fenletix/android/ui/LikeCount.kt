/*
 * Shows a heart icon and a likes count side by side, both read from a shared stats state, so they
 * recompose whenever that state is replaced, for example by toggleLikeAndSync.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.data.FenletixEventSocialStats

@Composable
fun RowScope.LikeCount(stats: MutableState<FenletixEventSocialStats?>) {
    // The heart is filled only when isLiked is true; both null stats and an unliked event show the
    // outlined heart.
    Icon(
        if (stats.value?.isLiked == true) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
        contentDescription = null
    )
    Spacer(Modifier.width(5.dp))
    // While stats is still null, the count shows 0.
    Text((stats.value?.likesCount ?: 0).toString())
}
