package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Evidence uploaded before a verification request exists; requestId is set once it is attached. */
@Serializable
data class FenletixPendingVerificationEvidence(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("request_id") val requestId: String? = null,
    @SerialName("evidence_type") val evidenceType: String,
    @SerialName("storage_path") val storagePath: String,
    val description: String? = null,
    val metadata: Map<String, String> = emptyMap(),
    @SerialName("created_at") val createdAt: String? = null,
)
