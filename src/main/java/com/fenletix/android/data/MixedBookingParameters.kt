/*
 * Bundles an event id with its ticket selections for kotlinx serialization.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Encoded keys come from SerialName, not the Kotlin property names.
 */
@Serializable
data class MixedBookingParameters(
    @SerialName("p_event_id") val eventId: String,
    @SerialName("p_items") val items: List<FenletixTicketSelection>
)
