package com.fenletix.android.ui

import androidx.compose.runtime.MutableState

internal class UpdateTicketPriceAction(
    private val tickets: MutableState<List<TicketDraftUi>>,
    private val index: Int,
    private val ticket: TicketDraftUi,
) : (String) -> Unit {
    override fun invoke(value: String) {
        val updated = tickets.value.toMutableList()
        // Keeps digits and the decimal separators only, so "12a,5" becomes "12,5". Char.isDigit
        // also accepts non-ASCII digits.
        updated[index] = ticket.copy(price = value.filter { it.isDigit() || it == '.' || it == ',' })
        tickets.value = updated
    }
}
