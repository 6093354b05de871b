/*
 * Wraps one event id for serialization under the field name p_event_id.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EventIdParameters(
    @SerialName("p_event_id")
    val eventId: String
)
