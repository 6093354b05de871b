package com.fenletix.android.ui

import androidx.compose.runtime.MutableState

internal class UpdateTicketDescriptionAction(
    private val tickets: MutableState<List<TicketDraftUi>>,
    private val index: Int,
    private val ticket: TicketDraftUi,
) : Function1<String, Unit> {
    override fun invoke(v: String) {
        // Same copy-and-reassign as the name edit. Only description changes on the captured
        // ticket.
        val updated = tickets.value.toMutableList()
updated[index] = ticket.copy(description = v)
tickets.value = updated
    }
}
