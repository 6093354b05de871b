/*
 * Pairs a success flag with a booking id for kotlinx serialization.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding needs both keys present.
 */
@Serializable
data class MixedBookingResult(
    val success: Boolean,
    @SerialName("booking_id") val bookingId: String
)
