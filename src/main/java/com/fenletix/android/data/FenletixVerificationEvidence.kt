/*
 * Holds one piece of verification evidence tied to a request and user, decoded from or encoded to
 * JSON whose snake_case keys map onto camelCase properties.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Keys for properties with defaults may be missing when decoding, but id, requestId, userId and
 * evidenceType have no default, so input without any of them fails to decode.
 */
@Serializable
data class FenletixVerificationEvidence(
    val id: String,
    @SerialName("request_id") val requestId: String,
    @SerialName("user_id") val userId: String,
    @SerialName("evidence_type") val evidenceType: String,
    @SerialName("external_url") val externalUrl: String? = null,
    @SerialName("storage_path") val storagePath: String? = null,
    val description: String? = null,
    val metadata: Map<String, JsonElement> = emptyMap(),
    @SerialName("created_at") val createdAt: String? = null,
)
