package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Any absent key but auto_accepted fails decoding; the expiry is kept as unparsed text. auto_accepted
 * is true when the invitee was added to the team at once instead of being sent an invitation.
 */
@Serializable
data class FenletixCreatedEventTeamInvitation(
    @SerialName("invitation_id") val invitationId: String,
    @SerialName("invitation_token") val invitationToken: String,
    @SerialName("invited_email") val invitedEmail: String,
    @SerialName("invitation_expires_at") val invitationExpiresAt: String,
    @SerialName("auto_accepted") val autoAccepted: Boolean = false,
)
