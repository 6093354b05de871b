package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A file attached to a support case, or to one of its messages. */
@Serializable
data class FenletixSupportAttachment(
    val id: String,
    @SerialName("case_id") val caseId: String,
    @SerialName("message_id") val messageId: String? = null,
    @SerialName("user_id") val userId: String,
    @SerialName("storage_path") val storagePath: String,
    @SerialName("file_name") val fileName: String,
    @SerialName("content_type") val contentType: String,
    @SerialName("size_bytes") val sizeBytes: Int,
    @SerialName("media_kind") val mediaKind: String,
    @SerialName("created_at") val createdAt: String,
)
