package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire body for handing an assistant conversation to human support. */
@Serializable
internal data class AIEscalationParams(
    @SerialName("p_conversation_id") val conversationId: String,
)
