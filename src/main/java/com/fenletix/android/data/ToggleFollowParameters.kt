/*
 * Serializes one target user ID under the JSON key p_target_user_id.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ToggleFollowParameters(
    @SerialName("p_target_user_id") val targetUserId: String,
)
