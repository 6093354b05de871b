package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An invitation to an event's team; status is pending, accepted, declined, revoked or expired. */
@Serializable
data class FenletixEventTeamInvitation(
    @SerialName("invitation_id") val invitationId: String,
    @SerialName("invited_email") val invitedEmail: String,
    val role: String,
    @SerialName("can_scan_tickets") val canScanTickets: Boolean = false,
    @SerialName("expires_at") val expiresAt: String,
    val status: String,
)
