/*
 * Holds a serializable entry token record: a success flag, the token, its QR value and an expiry
 * string.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the serialized keys qr_value and expires_at onto camelCase properties; the
 * expiry is kept as an unparsed string.
 */
@Serializable
data class FenletixSecureEntryToken(
    val success: Boolean,
    val token: String,
    @SerialName("qr_value") val qrValue: String,
    @SerialName("expires_at") val expiresAt: String,
)
