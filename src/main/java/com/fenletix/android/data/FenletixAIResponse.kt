/*
 * Holds one decoded assistant reply with its conversation and message ids, answer text, confidence
 * score, and whether to escalate, read from snake_case JSON keys.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * escalationReason defaults to null, so a payload without that key still decodes.
 */
@Serializable
data class FenletixAIResponse(
    @SerialName("conversation_id") val conversationId: String,
    @SerialName("assistant_message_id") val assistantMessageId: String,
    val answer: String,
    val confidence: Double,
    @SerialName("should_escalate") val shouldEscalate: Boolean,
    @SerialName("escalation_reason") val escalationReason: String? = null
)
