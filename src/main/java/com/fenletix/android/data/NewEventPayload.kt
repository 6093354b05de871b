package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// --- Event creation DTO ---
//
// Request body for creating an event; properties are sent with snake_case
// keys. Nullable fields are always encoded, as null when not set.
@Serializable
internal data class NewEventPayload(
    @SerialName("organizer_id") val organizerId: String,
    @SerialName("category_id") val categoryId: String,
    val title: String,
    val description: String?,
    val status: String,
    val visibility: String,
    @SerialName("starts_at") val startsAt: String,
    @SerialName("ends_at") val endsAt: String?,
    val timezone: String,
    @SerialName("venue_name") val venueName: String?,
    @SerialName("address_text") val addressText: String?,
    val city: String,
    @SerialName("country_code") val countryCode: String,
    val capacity: Int?,
    @SerialName("is_free") val isFree: Boolean,
    val price: Double?,
    val currency: String,
    @SerialName("payment_instructions") val paymentInstructions: String?,
)
