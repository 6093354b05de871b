/*
 * Holds booking funnel counts and conversion rates for a current and previous period, decoded from
 * snake_case JSON keys with kotlinx.serialization.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so absent keys decode to zero; only previousConversionRate defaults
 * to null, keeping a missing rate distinct from 0.0.
 */
@Serializable
data class FenletixRevenueFunnel(
    @SerialName("booking_requests") val bookingRequests: Int = 0,
    @SerialName("confirmed_bookings") val confirmedBookings: Int = 0,
    @SerialName("payment_review") val paymentReview: Int = 0,
    @SerialName("pending_payment") val pendingPayment: Int = 0,
    val rejected: Int = 0,
    val cancelled: Int = 0,
    @SerialName("conversion_rate") val conversionRate: Double = 0.0,
    @SerialName("previous_booking_requests") val previousBookingRequests: Int = 0,
    @SerialName("previous_confirmed_bookings") val previousConfirmedBookings: Int = 0,
    @SerialName("previous_conversion_rate") val previousConversionRate: Double? = null
)
