package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ---------------------------------------------------------------------------
// PARAMETER BODIES
// ---------------------------------------------------------------------------

@Serializable
internal data class MembershipIdParameters(
    @SerialName("p_membership_id") val membershipId: String
)
