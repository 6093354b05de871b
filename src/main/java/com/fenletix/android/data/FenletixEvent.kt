package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A row of the events table. Only id, organizer_id, title, status, visibility and starts_at are
 * required; timestamps stay unparsed ISO strings.
 */
@Serializable
data class FenletixEvent(
    val id: String,
    @SerialName("organizer_id") val organizerId: String,
    @SerialName("category_id") val categoryId: String? = null,
    val title: String,
    val description: String? = null,
    val status: String,
    val visibility: String,
    @SerialName("starts_at") val startsAt: String,
    @SerialName("ends_at") val endsAt: String? = null,
    val timezone: String? = null,
    @SerialName("venue_name") val venueName: String? = null,
    @SerialName("address_text") val addressText: String? = null,
    val city: String? = null,
    @SerialName("country_code") val countryCode: String? = null,
    val capacity: Int? = null,
    @SerialName("is_free") val isFree: Boolean = false,
    val price: Double? = null,
    val currency: String? = null,
    @SerialName("payment_instructions") val paymentInstructions: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
)
