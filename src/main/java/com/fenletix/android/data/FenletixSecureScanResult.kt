/*
 * Holds one scan result for JSON encoding and decoding, mapping snake_case keys onto Kotlin
 * properties through SerialName.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only success and code must be present when decoding; every other property defaults to null, so a
 * missing key decodes as null instead of failing.
 */
@Serializable
data class FenletixSecureScanResult(
    val success: Boolean,
    val code: String,
    @SerialName("ticket_id")
    val ticketId: String? = null,
    @SerialName("event_id")
    val eventId: String? = null,
    @SerialName("event_title")
    val eventTitle: String? = null,
    @SerialName("attendee_id")
    val attendeeId: String? = null,
    @SerialName("username_snapshot")
    val usernameSnapshot: String? = null,
    @SerialName("display_name_snapshot")
    val displayNameSnapshot: String? = null,
    @SerialName("selfie_url")
    val selfieUrl: String? = null,
    @SerialName("biometry_kind")
    val biometryKind: String? = null,
    @SerialName("used_at")
    val usedAt: String? = null,
    @SerialName("access_type")
    val accessType: String? = null
)
