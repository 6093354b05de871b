package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of support_ai_conversations; only the id is read. */
@Serializable
internal data class AIConversationRow(
    val id: String,
    @SerialName("user_id") val userId: String,
    val status: String,
    @SerialName("last_message_at") val lastMessageAt: String? = null,
)
