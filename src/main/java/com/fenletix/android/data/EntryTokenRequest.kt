package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire body for requesting an entry token.
 */
@Serializable
internal data class EntryTokenRequest(
    @SerialName("ticket_id") val ticketId: String,
    @SerialName("binding_id") val bindingId: String,
    val nonce: String,
    @SerialName("signed_at") val signedAt: String,
    val signature: String,
)
