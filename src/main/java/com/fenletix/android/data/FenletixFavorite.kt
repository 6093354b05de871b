package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A saved event; (user_id, event_id) is unique. */
@Serializable
data class FenletixFavorite(
    @SerialName("user_id") val userId: String,
    @SerialName("event_id") val eventId: String,
)
