package com.fenletix.android.ui

import androidx.compose.runtime.MutableState

private class UpdateTicketPriceAction(
    private val tickets: MutableState<List<TicketDraftUi>>,
    private val index: Int,
    private val ticket: TicketDraftUi,
) : Function1<String, Unit> {
    override fun invoke(v: String) {
        val updated = tickets.value.toMutableList()
// Keeps digit characters only, so "12a3" becomes "123". Char.isDigit also accepts non-ASCII
// digits.
updated[index] = ticket.copy(price = v.filter { it.isDigit() })
tickets.value = updated
    }
}
