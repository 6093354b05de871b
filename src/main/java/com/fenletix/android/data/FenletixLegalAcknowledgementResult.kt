/*
 * Holds one legal document acknowledgement, decoded by kotlinx.serialization from snake_case keys.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding fails if any key is missing; acknowledgedAt stays a plain
 * string.
 */
@Serializable
data class FenletixLegalAcknowledgementResult(
    @SerialName("document_version_id") val documentVersionId: String,
    @SerialName("document_code") val documentCode: String,
    val version: String,
    @SerialName("language_code") val languageCode: String,
    @SerialName("acknowledged_at") val acknowledgedAt: String
)
