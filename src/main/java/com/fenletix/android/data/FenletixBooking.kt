package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A booking request for an event. Fields are serialized with snake_case names;
 * amountExpected, currency and organizerNote are optional and default to null.
 */
@Serializable
data class FenletixBooking(
    val id: String,
    @SerialName("event_id") val eventId: String,
    @SerialName("attendee_id") val attendeeId: String,
    val quantity: Int,
    val status: String,
    @SerialName("amount_expected") val amountExpected: Double? = null,
    val currency: String? = null,
    @SerialName("organizer_note") val organizerNote: String? = null,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String
) {
    /** The code a person reads: the id without hyphens, uppercased, its first eight characters. */
    val friendlyBookingCode: String
        get() = id.replace("-", "").uppercase().take(8)
}
