package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Insert body of user_search_interactions. */
@Serializable
internal data class SearchInteractionInsert(
    val id: String,
    @SerialName("user_id") val userId: String,
    @SerialName("session_id") val sessionId: String,
    val query: String,
    val source: String?,
    @SerialName("category_id") val categoryId: String?,
    val city: String?,
    @SerialName("country_code") val countryCode: String?,
    @SerialName("result_count") val resultCount: Int?,
    @SerialName("selected_event_id") val selectedEventId: String?,
    val metadata: Map<String, String>,
)
