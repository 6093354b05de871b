/*
 * Holds the arguments for a username availability check, serialized under the p_username and
 * p_exclude_user_id keys; both values must be present.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class UsernameAvailabilityParameters(
    @SerialName("p_username")
    val username: String,
    @SerialName("p_exclude_user_id")
    val excludeUserId: String
)
