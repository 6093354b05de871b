/*
 * Carries the arguments of one event report as a serializable record whose property names become
 * remote function parameters.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serial names carry the p_ prefix used by the parameter names of the submit_event_report call.
 */
@Serializable
internal data class EventReportParams(
    @SerialName("p_event_id") val eventId: String,
    @SerialName("p_reason") val reason: String,
    @SerialName("p_details") val details: String? = null,
    @SerialName("p_source_section") val sourceSection: String? = null,
    @SerialName("p_recommendation_request_id") val recommendationRequestId: String? = null,
    @SerialName("p_algorithm_version") val algorithmVersion: String? = null,
)
