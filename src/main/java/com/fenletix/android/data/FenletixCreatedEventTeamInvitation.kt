package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any absent key fails decoding; the expiry is kept as unparsed text.
 */
@Serializable
data class FenletixCreatedEventTeamInvitation(
    @SerialName("invitation_id") val invitationId: String,
    @SerialName("invitation_token") val invitationToken: String,
    @SerialName("invited_email") val invitedEmail: String,
    @SerialName("invitation_expires_at") val invitationExpiresAt: String,
)
