/*
 * Serializable parameter holding one invitation id, written under the key p_invitation_id.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class InvitationIdParameters(
    @SerialName("p_invitation_id") val invitationId: String
)
