/*
 * Holds a rating, plus optional correction text, for one message within a conversation.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys carry a p_ prefix, such as p_rating.
 */
@Serializable
data class AIFeedbackParams(
    @SerialName("p_conversation_id") val conversationId: String,
    @SerialName("p_message_id") val messageId: String,
    @SerialName("p_rating") val rating: String,
    @SerialName("p_correction_text") val correctionText: String? = null
)
