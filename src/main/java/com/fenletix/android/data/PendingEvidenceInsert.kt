/*
 * Serializable record for a pending evidence upload, mapping user id, evidence type and storage
 * path to snake_case keys.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PendingEvidenceInsert(
    @SerialName("user_id") val userId: String,
    @SerialName("evidence_type") val evidenceType: String,
    @SerialName("storage_path") val storagePath: String,
    val description: String? = null,
    val metadata: Map<String, String>,
)
