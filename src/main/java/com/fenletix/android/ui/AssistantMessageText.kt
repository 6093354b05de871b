/*
 * Renders one chat message's text in a padded bubble of capped width, choosing the text color from
 * the message's role.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.data.FenletixAIChatMessage

class AssistantMessageText(private val msg: FenletixAIChatMessage) {
    @Composable
    fun Content() {
        val content = msg.content
        // widthIn comes before padding, so the 310dp cap includes the 14dp side padding, leaving
        // at most 282dp for the text itself.
        val modifier = Modifier.widthIn(max = 310.dp).padding(horizontal = 14.dp, vertical = 11.dp)
        // Only the exact role "user" gets onPrimary. Every other role uses onSurface.
        val color = if (msg.role == "user") MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface
        Text(text = content, modifier = modifier, color = color)
    }
}
