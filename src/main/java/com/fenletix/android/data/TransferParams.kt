/*
 * Serializes a ticket id and recipient id as p_ticket_id and p_recipient_id.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TransferParams(
    @SerialName("p_ticket_id") val ticketId: String,
    @SerialName("p_recipient_id") val recipientId: String
)
