/*
 * Text-change callback that replaces the description of one ticket in the shared ticket list
 * state.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState

internal class UpdateTicketDescriptionAction(
    private val tickets: MutableState<List<TicketDraftUi>>,
    private val index: Int,
    private val ticket: TicketDraftUi,
) : (String) -> Unit {
    override fun invoke(value: String) {
        val updated = tickets.value.toMutableList()
        // Copies the ticket captured at construction, not the list's current entry, so its other
        // fields come from that snapshot.
        updated[index] = ticket.copy(description = value)
        tickets.value = updated
    }
}
