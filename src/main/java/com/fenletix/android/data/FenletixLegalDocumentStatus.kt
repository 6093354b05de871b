/*
 * Holds one legal document version decoded from snake_case JSON keys, with its text, language,
 * optional timestamps and acknowledgement flag.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent timestamps decode as null and absent acknowledged as false; other fields have no
 * defaults, so missing keys fail decoding.
 */
@Serializable
data class FenletixLegalDocumentStatus(
    @SerialName("document_version_id") val documentVersionId: String,
    @SerialName("document_code") val documentCode: String,
    val version: String,
    @SerialName("language_code") val languageCode: String,
    val title: String,
    @SerialName("content_text") val contentText: String,
    @SerialName("effective_at") val effectiveAt: String? = null,
    @SerialName("published_at") val publishedAt: String? = null,
    val acknowledged: Boolean = false
)
