/*
 * Keeps an editable ticket draft as strings, with a fresh random UUID id, name Standard and price
 * 0 by default.
 */
package com.fenletix.android.ui

import java.util.UUID

internal data class TicketDraftUi(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "Standard",
    val price: String = "0",
    val quantity: String = "",
    val description: String = "",
)
