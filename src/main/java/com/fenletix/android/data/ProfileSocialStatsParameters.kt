/*
 * Wraps one user id for JSON serialization under the key p_user_id.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ProfileSocialStatsParameters(
    @SerialName("p_user_id") val userId: String,
)
