/*
 * Holds one event's revenue and booking totals, decoded by kotlinx.serialization from snake_case
 * keys.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Numeric fields default to zero when absent from the input; eventId, title and currency are
 * required, so decoding fails without them.
 */
@Serializable
data class FenletixRevenueBestEvent(
    @SerialName("event_id") val eventId: String,
    val title: String,
    val currency: String,
    val revenue: Double = 0.0,
    @SerialName("confirmed_bookings") val confirmedBookings: Int = 0,
    @SerialName("tickets_sold") val ticketsSold: Int = 0,
    @SerialName("conversion_rate") val conversionRate: Double = 0.0,
)
