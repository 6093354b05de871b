/*
 * Carries one message with its locale, plus a conversation ID that defaults to null.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AIRequestBody(
    @SerialName("conversation_id") val conversationId: String? = null,
    val message: String,
    val locale: String
)
