package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The user found by exact username for a ticket transfer. */
@Serializable
data class FenletixTicketTransferRecipient(
    val id: String,
    val username: String,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("is_verified") val isVerified: Boolean = false,
)
