package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Private, so usable only in this file; encodes as a single p_event_id parameter.
 */
@Serializable
private data class EventSocialParams(
    @SerialName("p_event_id") val eventId: String,
)
