/*
 * Holds nullable profile fields for JSON serialization, mapping three of them to snake_case keys.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so callers pass every value; nulls encode as JSON null unless
 * explicitNulls is disabled.
 */
@Serializable
data class ProfileUpdatePayload(
    val username: String?,
    @SerialName("display_name") val displayName: String?,
    val bio: String?,
    @SerialName("profile_url") val profileUrl: String?,
    val phone: String?,
    val city: String?,
    @SerialName("country_code") val countryCode: String?,
)
