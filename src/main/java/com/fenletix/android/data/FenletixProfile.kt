package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of the profiles table; status is active, suspended, blocked, banned or deleted.
 */
@Serializable
data class FenletixProfile(
    val id: String,
    val username: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("avatar_path") val avatarPath: String? = null,
    @SerialName("is_verified") val isVerified: Boolean = false,
    val status: String = "active",
    val bio: String? = null,
    @SerialName("profile_url") val profileUrl: String? = null,
    val phone: String? = null,
    val city: String? = null,
    @SerialName("country_code") val countryCode: String? = null,
)
