package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An event the signed-in user works on as a team member. */
@Serializable
data class FenletixAssignedEvent(
    @SerialName("membership_id") val membershipId: String,
    @SerialName("event_id") val eventId: String,
    @SerialName("event_title") val eventTitle: String,
    @SerialName("starts_at") val startsAt: String? = null,
    val role: String,
    @SerialName("can_scan_tickets") val canScanTickets: Boolean = false,
)
