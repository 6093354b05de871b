/*
 * Serializable ticket id and storage path, encoded under the keys p_ticket_id and p_storage_path.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class TicketSelfieParams(
    @SerialName("p_ticket_id") val ticketId: String,
    @SerialName("p_storage_path") val storagePath: String,
)
