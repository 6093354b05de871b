/*
 * Serializes to the same p_username and p_exclude_user_id keys as UsernameAvailabilityParameters,
 * except that excludeUserId here may be null.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UsernameAvailabilityRpc(
    @SerialName("p_username")
    val username: String,
    @SerialName("p_exclude_user_id")
    val excludeUserId: String?
)
