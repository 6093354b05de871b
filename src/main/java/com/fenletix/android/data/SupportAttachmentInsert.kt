package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Insert body of support_attachments; messageId is null for the files of a new case. */
@Serializable
internal data class SupportAttachmentInsert(
    @SerialName("case_id") val caseId: String,
    @SerialName("message_id") val messageId: String?,
    @SerialName("user_id") val userId: String,
    @SerialName("storage_path") val storagePath: String,
    @SerialName("file_name") val fileName: String,
    @SerialName("content_type") val contentType: String,
    @SerialName("size_bytes") val sizeBytes: Int,
    @SerialName("media_kind") val mediaKind: String,
)
