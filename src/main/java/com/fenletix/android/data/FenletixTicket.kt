/*
 * Holds a ticket decoded with kotlinx.serialization from snake_case JSON keys. Type, price,
 * currency, used and cancelled fields default to null when absent, while the other keys are
 * required.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FenletixTicket(
    val id: String,
    @SerialName("booking_id") val bookingId: String,
    @SerialName("event_id") val eventId: String,
    @SerialName("attendee_id") val attendeeId: String,
    @SerialName("qr_token") val qrToken: String,
    val status: String,
    @SerialName("ticket_type_id") val ticketTypeId: String? = null,
    @SerialName("ticket_type_name") val ticketTypeName: String? = null,
    @SerialName("ticket_unit_price") val ticketUnitPrice: Double? = null,
    @SerialName("ticket_currency") val ticketCurrency: String? = null,
    @SerialName("issued_at") val issuedAt: String,
    @SerialName("used_at") val usedAt: String? = null,
    @SerialName("cancelled_at") val cancelledAt: String? = null,
) {
    /**
     * Removes hyphens, uppercases and keeps the first eight characters, so "ab12-cd34-ef56" gives
     * "AB12CD34". An id with fewer than eight such characters yields a shorter string.
     */
    val shortIdentifier: String
        get() = id.replace("-", "").uppercase().take(8)
}
