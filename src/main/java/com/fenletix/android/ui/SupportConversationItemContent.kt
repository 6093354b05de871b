/*
 * Renders one support chat message as an item in a lazy list, called with the item scope and the
 * message's index into items. Each call looks up the message, filters the shared attachments state
 * by message id, and reads signed URLs from a second shared state keyed by attachment id. Customer
 * messages are aligned to the end and drawn on the primary color. All other messages are aligned
 * to the start beneath a localized sender label. Both states are read during composition, so
 * changes to them recompose the visible items.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil3.compose.AsyncImage

import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixSupportAttachment
import com.fenletix.android.data.FenletixSupportMessage

class SupportConversationItemContent(
    val items: List<FenletixSupportMessage>,
    val attachmentsState: MutableState<List<FenletixSupportAttachment>>,
    val language: String,
    val signedUrlsState: MutableState<Map<String, String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val message = items[index]
        // Any senderKind other than exactly "customer" is laid out as a support-side message.
        val customer = message.senderKind == "customer"
        // This filter scans every attachment on each composition. A message with no matching
        // attachments shows no media.
        val messageAttachments = attachmentsState.value
            .filter { it.messageId == message.id }

        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = if (customer) Alignment.End else Alignment.Start,
        ) {
            if (!customer) {
                Text(
                    mwText(language, "Assistance Fenletix", "Fenletix Support", "Lisungi ya Fenletix"),
                    fontSize = 11.sp,
                )
            }
            messageAttachments.forEach { attachment ->
                // Attachments are only shown once a signed URL is available
                val url = signedUrlsState.value[attachment.id]
                if (url != null) {
                    // Only mediaKind "image" is loaded as a picture, capped at 190 by 220 dp. Any
                    // other kind shows its file name as text.
                    if (attachment.mediaKind == "image") {
                        AsyncImage(
                            model = url,
                            contentDescription = attachment.fileName,
                            modifier = Modifier
                                .width(190.dp)
                                .heightIn(max = 220.dp),
                        )
                    } else {
                        Text("🎬 ${attachment.fileName}")
                    }
                }
            }
            // A blank body skips the bubble, so a message with only attachments shows just its
            // media.
            if (message.body.isNotBlank()) {
                Surface(
                    color = if (customer) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                    shape = RoundedCornerShape(17.dp),
                ) {
                    SupportMessageText(message, customer)
                }
            }
        }
    }
}
