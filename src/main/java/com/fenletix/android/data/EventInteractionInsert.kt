package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Insert body of user_event_interactions. */
@Serializable
internal data class EventInteractionInsert(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("event_id") val eventId: String,
    @SerialName("event_type") val eventType: String,
    val source: String,
    @SerialName("source_section") val sourceSection: String?,
    @SerialName("session_id") val sessionId: String,
    @SerialName("recommendation_request_id") val recommendationRequestId: String?,
    @SerialName("display_position") val displayPosition: Int?,
    @SerialName("algorithm_version") val algorithmVersion: String?,
    @SerialName("dwell_ms") val dwellMs: Int?,
    val metadata: Map<String, String>,
)
