/*
 * Holds the server's reply to an approved payment proof; kotlinx.serialization maps the snake_case
 * JSON keys onto these camelCase properties through @SerialName.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property except ticketIds has no default, so decoding fails if its key is missing; a
 * missing ticket_ids yields an empty list.
 */
@Serializable
data class FenletixPaymentApprovalResult(
    val success: Boolean,
    @SerialName("payment_proof_id")
    val paymentProofId: String,
    @SerialName("booking_id")
    val bookingId: String,
    @SerialName("event_id")
    val eventId: String,
    @SerialName("attendee_id")
    val attendeeId: String,
    val quantity: Int,
    @SerialName("booking_status")
    val bookingStatus: String,
    @SerialName("payment_status")
    val paymentStatus: String,
    @SerialName("ticket_count")
    val ticketCount: Int,
    @SerialName("ticket_ids")
    val ticketIds: List<String> = emptyList()
)
