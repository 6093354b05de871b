/*
 * Models one chat message read from JSON, mapping snake_case keys such as conversation_id onto
 * camelCase properties.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If confidence, should_escalate or escalation_reason is missing from the input, decoding uses
 * null, false or null.
 */
@Serializable
data class FenletixAIChatMessage(
    val id: String,
    @SerialName("conversation_id") val conversationId: String,
    val role: String,
    val content: String,
    val confidence: Double? = null,
    @SerialName("should_escalate") val shouldEscalate: Boolean = false,
    @SerialName("escalation_reason") val escalationReason: String? = null,
    @SerialName("created_at") val createdAt: String
)
