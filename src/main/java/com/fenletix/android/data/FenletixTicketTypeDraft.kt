/*
 * Describes a ticket type as serializable data; when description or quantity_available is missing
 * from JSON, that property decodes as null.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FenletixTicketTypeDraft(
    val id: String,
    val name: String,
    val description: String? = null,
    val price: Double,
    @SerialName("quantity_available") val quantityAvailable: Int? = null,
    val currency: String
)
