package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Insert body of event_media. */
@Serializable
internal data class NewEventMediaRow(
    @SerialName("event_id") val eventId: String,
    @SerialName("storage_path") val storagePath: String,
    @SerialName("media_type") val mediaType: String,
    @SerialName("sort_order") val sortOrder: Int,
)
