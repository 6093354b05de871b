/*
 * Text-change callback that sets the name of the ticket at a fixed index in the shared list state.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState

internal class UpdateTicketNameAction(
    private val tickets: MutableState<List<TicketDraftUi>>,
    private val index: Int,
    private val ticket: TicketDraftUi,
) : (String) -> Unit {
    override fun invoke(value: String) {
        val updated = tickets.value.toMutableList()
        // Assigning a new list gives the state a changed value. The index must be valid, or the
        // set throws.
        updated[index] = ticket.copy(name = value)
        tickets.value = updated
    }
}
