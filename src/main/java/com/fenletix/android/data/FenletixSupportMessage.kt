/*
 * Holds one message of a support case, read from and written to JSON with snake_case keys mapped
 * to these properties.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only sender_user_id may be absent when decoding, since it defaults to null; every other key must
 * be present.
 */
@Serializable
data class FenletixSupportMessage(
    val id: String,
    @SerialName("case_id") val caseId: String,
    @SerialName("sender_user_id") val senderUserId: String? = null,
    @SerialName("sender_kind") val senderKind: String,
    val body: String,
    @SerialName("created_at") val createdAt: String
)
