/*
 * Serializable user id and kind pair, written under the keys p_user_id and p_kind.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SocialConnectionsParameters(
    @SerialName("p_user_id") val userId: String,
    @SerialName("p_kind") val kind: String
)
