/*
 * Holds one ticket type as a serializable row, with quantity_available as the serialized key for
 * the optional quantity.
 */
package com.fenletix.android.data

import java.util.UUID

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An id left out, whether at construction or in decoded input, becomes a new random UUID string.
 */
@Serializable
internal data class SyncTicketTypeRow(
    val id: String = UUID.randomUUID().toString(),
    val name: String,
    val description: String?,
    val price: Double,
    val currency: String,
    @SerialName("quantity_available") val quantityAvailable: Int?
)
