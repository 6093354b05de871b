package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A member of an event's team; status is active or revoked. */
@Serializable
data class FenletixEventTeamMember(
    @SerialName("membership_id") val membershipId: String,
    @SerialName("user_id") val userId: String,
    val username: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    val role: String,
    @SerialName("can_scan_tickets") val canScanTickets: Boolean = false,
    val status: String,
)
