package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized key is p_is_private, so renaming isPrivate leaves the wire format unchanged.
 */
@Serializable
internal data class FollowingPrivacyParameters(
    @SerialName("p_is_private") val isPrivate: Boolean
)
