/*
 * Serializes a membership id with its role, scan permission and active flag under p_-prefixed
 * keys.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateTeamMemberParameters(
    @SerialName("p_membership_id") val membershipId: String,
    @SerialName("p_role") val role: String,
    @SerialName("p_can_scan_tickets") val canScan: Boolean,
    @SerialName("p_active") val active: Boolean
)
