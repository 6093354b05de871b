/*
 * Holds one support case decoded from JSON by kotlinx.serialization, keeping every value,
 * timestamps included, as a plain string.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case keys map through SerialName; no field is nullable or defaulted, so decoding fails if
 * any key is missing or null.
 */
@Serializable
data class FenletixSupportCase(
    val id: String,
    @SerialName("case_number") val caseNumber: String,
    @SerialName("user_id") val userId: String,
    val category: String,
    val subject: String,
    val status: String,
    val priority: String,
    @SerialName("last_message_at") val lastMessageAt: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String,
)
