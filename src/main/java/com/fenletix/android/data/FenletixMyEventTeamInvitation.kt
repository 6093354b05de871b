/*
 * Holds one event team invitation decoded from snake_case JSON keys, with expiry and creation
 * times kept as unparsed strings.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only can_scan_tickets may be missing from the JSON, and then it decodes to false; any other
 * missing key makes decoding fail.
 */
@Serializable
data class FenletixMyEventTeamInvitation(
    @SerialName("invitation_id") val invitationId: String,
    @SerialName("event_id") val eventId: String,
    @SerialName("event_title") val eventTitle: String,
    @SerialName("organizer_id") val organizerId: String,
    val role: String,
    @SerialName("can_scan_tickets") val canScanTickets: Boolean = false,
    @SerialName("expires_at") val expiresAt: String,
    @SerialName("created_at") val createdAt: String
)
