/*
 * Holds one ticket's security state as decoded from JSON: the owner's profile at a point in time,
 * whether a selfie is enrolled, and whether the ticket is bound to a device.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Optional fields default to null when their keys are absent, but decoding fails without
 * ticket_id, status, selfie_enrolled or device_bound.
 */
@Serializable
data class FenletixTicketSecurityStatus(
    @SerialName("ticket_id") val ticketId: String,
    val status: String,
    @SerialName("username_snapshot") val usernameSnapshot: String? = null,
    @SerialName("display_name_snapshot") val displayNameSnapshot: String? = null,
    @SerialName("profile_avatar_path_snapshot") val profileAvatarPathSnapshot: String? = null,
    @SerialName("selfie_enrolled") val selfieEnrolled: Boolean,
    @SerialName("selfie_captured_at") val selfieCapturedAt: String? = null,
    @SerialName("device_bound") val deviceBound: Boolean,
    @SerialName("binding_id") val bindingId: String? = null,
    @SerialName("key_id") val keyId: String? = null,
    @SerialName("biometry_kind") val biometryKind: String? = null,
    @SerialName("device_label") val deviceLabel: String? = null,
    @SerialName("bound_at") val boundAt: String? = null,
)
