/*
 * Serializable record of one media item attached to an event, mapping snake_case JSON keys;
 * sortOrder defaults to 0 when absent.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FenletixEventMedia(
    val id: String,
    @SerialName("event_id") val eventId: String,
    @SerialName("storage_path") val storagePath: String,
    @SerialName("media_type") val mediaType: String,
    @SerialName("sort_order") val sortOrder: Int = 0,
    @SerialName("created_at") val createdAt: String
)
