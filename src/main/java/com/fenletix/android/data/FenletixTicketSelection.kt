package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One line of a mixed booking: a ticket type and how many of it. */
@Serializable
data class FenletixTicketSelection(
    @SerialName("ticket_type_id") val ticketTypeId: String,
    val quantity: Int,
)
