package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of event_ticket_types: one kind of ticket of an event, with what is left of it. */
@Serializable
data class FenletixEventTicketType(
    val id: String,
    @SerialName("event_id") val eventId: String,
    val name: String,
    val description: String? = null,
    val price: Double,
    val currency: String,
    @SerialName("quantity_available") val quantityAvailable: Int? = null,
    val remaining: Int = 0,
    @SerialName("sort_order") val sortOrder: Int? = null,
    @SerialName("is_active") val isActive: Boolean = true,
)
