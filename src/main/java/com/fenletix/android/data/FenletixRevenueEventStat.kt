package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One event roll-up. Monetary fields are in [currency]. */
@Serializable
data class FenletixRevenueEventStat(
    @SerialName("event_id") val eventId: String,
    val title: String,
    @SerialName("starts_at") val startsAt: String,
    @SerialName("ends_at") val endsAt: String? = null,
    val currency: String,
    @SerialName("is_free") val isFree: Boolean = false,
    // Booking KPIs.
    val revenue: Double = 0.0,
    @SerialName("confirmed_bookings") val confirmedBookings: Int = 0,
    @SerialName("tickets_sold") val ticketsSold: Int = 0,
    @SerialName("average_order_value") val averageOrderValue: Double = 0.0,
    @SerialName("booking_requests") val bookingRequests: Int = 0,
    @SerialName("conversion_rate") val conversionRate: Double = 0.0,
    // Entry performance.
    @SerialName("issued_tickets") val issuedTickets: Int = 0,
    @SerialName("scanned_tickets") val scannedTickets: Int = 0,
    @SerialName("scan_rate") val scanRate: Double = 0.0,
    // All-time totals and ranking.
    @SerialName("revenue_rank") val revenueRank: Int = 0,
    @SerialName("revenue_all_time") val revenueAllTime: Double = 0.0,
    @SerialName("bookings_all_time") val bookingsAllTime: Int = 0,
    @SerialName("tickets_all_time") val ticketsAllTime: Int = 0,
)
