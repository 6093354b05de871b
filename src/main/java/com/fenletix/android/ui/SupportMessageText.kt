/*
 * Shows one support message body as text no wider than 290 dp, with 14 dp padding on every side.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.data.FenletixSupportMessage

@Composable
internal fun SupportMessageText(
    msg: FenletixSupportMessage,
    mine: Boolean,
) {
    // The mine flag picks onPrimary for the user's own messages and onSurface for all others.
    Text(
        text = msg.body,
        modifier = Modifier.widthIn(max = 290.dp).padding(14.dp),
        color = if (mine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
    )
}
