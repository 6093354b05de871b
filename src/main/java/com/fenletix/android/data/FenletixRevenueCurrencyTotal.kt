/*
 * Holds one currency's revenue, confirmed bookings and tickets sold next to the previous period's
 * figures, decoded by kotlinx.serialization from snake_case JSON keys.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field but currency has a default, so a missing JSON key decodes as zero, or as null for
 * revenueChangePercent, while a missing currency fails decoding.
 */
@Serializable
data class FenletixRevenueCurrencyTotal(
    val currency: String,
    val revenue: Double = 0.0,
    @SerialName("confirmed_bookings") val confirmedBookings: Int = 0,
    @SerialName("tickets_sold") val ticketsSold: Int = 0,
    @SerialName("average_order_value") val averageOrderValue: Double = 0.0,
    @SerialName("previous_revenue") val previousRevenue: Double = 0.0,
    @SerialName("previous_confirmed_bookings") val previousConfirmedBookings: Int = 0,
    @SerialName("previous_tickets_sold") val previousTicketsSold: Int = 0,
    @SerialName("revenue_change_percent") val revenueChangePercent: Double? = null,
)
