package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One person in a followers or following list, with the public URL of their photo. */
@Serializable
data class FenletixSocialConnectionProfile(
    val id: String,
    val username: String = "",
    @SerialName("display_name") val displayName: String = "",
    @SerialName("profile_image_url") val profileImageUrl: String? = null,
    @SerialName("is_verified") val isVerified: Boolean = false,
)
