/*
 * Pairs an event id with its ticket type rows as serializable parameters.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both keys take a p_ prefix when serialized.
 */
@Serializable
internal data class SyncTicketTypesParameters(
    @SerialName("p_event_id") val eventId: String,
    @SerialName("p_ticket_types") val ticketTypes: List<SyncTicketTypeRow>
)
