/*
 * Serializable record of one day's revenue, bookings and tickets in one currency.
 */
package com.fenletix.android.data

import kotlinx.serialization.Serializable

/**
 * Defaults let absent revenue, bookings or tickets decode as zero.
 */
@Serializable
data class FenletixRevenueDailyPoint(
    val day: String,
    val currency: String,
    val revenue: Double = 0.0,
    val bookings: Int = 0,
    val tickets: Int = 0,
)
