package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encodes as a single p_event_id parameter.
 */
@Serializable
internal data class EventSocialParams(
    @SerialName("p_event_id") val eventId: String,
)
