/*
 * Wraps a ticket id as a serializable object whose JSON key is p_ticket_id.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TicketIdParams(@SerialName("p_ticket_id") val ticketId: String)
