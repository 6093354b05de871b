/*
 * Holds the decoded result of a ticket transfer, mapping snake_case JSON keys onto camelCase
 * properties; recipient_username may be absent and then decodes as null.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FenletixTicketTransferResult(
    val success: Boolean,
    @SerialName("transfer_id") val transferId: String,
    @SerialName("ticket_id") val ticketId: String,
    @SerialName("recipient_id") val recipientId: String,
    @SerialName("recipient_username") val recipientUsername: String? = null
)
