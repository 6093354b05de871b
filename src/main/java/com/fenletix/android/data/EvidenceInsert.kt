/*
 * Serializable evidence row that maps camelCase properties to snake_case column names. The URL,
 * storage path and description default to null, while metadata must always be given.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class EvidenceInsert(
    @SerialName("request_id") val requestId: String,
    @SerialName("user_id") val userId: String,
    @SerialName("evidence_type") val evidenceType: String,
    @SerialName("external_url") val externalUrl: String? = null,
    @SerialName("storage_path") val storagePath: String? = null,
    val description: String? = null,
    val metadata: Map<String, String>
)
