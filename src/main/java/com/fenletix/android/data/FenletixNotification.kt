/*
 * Models one notification record for kotlinx.serialization, mapping snake_case JSON keys to
 * camelCase properties.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode as type "system", isRead false and null eventId or bookingId.
 */
@Serializable
data class FenletixNotification(
    val id: String,
    @SerialName("user_id") val userId: String,
    val type: String = "system",
    val title: String,
    val body: String,
    @SerialName("event_id") val eventId: String? = null,
    @SerialName("booking_id") val bookingId: String? = null,
    @SerialName("is_read") val isRead: Boolean = false,
    @SerialName("created_at") val createdAt: String,
)
