/*
 * Serializes four values under keys that each start with p_: a ticket id, a public key as a
 * string-to-string JWK map, a biometry kind and a label.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * deviceLabel is the only nullable field, and none has a default, so decoding fails if any of the
 * four keys is missing.
 */
@Serializable
internal data class BindDeviceParams(
    @SerialName("p_ticket_id") val ticketId: String,
    @SerialName("p_public_key_jwk") val publicKeyJwk: Map<String, String>,
    @SerialName("p_biometry_kind") val biometryKind: String,
    @SerialName("p_device_label") val deviceLabel: String?,
)
