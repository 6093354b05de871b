/*
 * Serializable parameters for inviting an email address to an event with a given role.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class InviteTeamParameters(
    @SerialName("p_event_id") val eventId: String,
    @SerialName("p_email") val email: String,
    @SerialName("p_role") val role: String,
    @SerialName("p_can_scan_tickets") val canScan: Boolean
)
