/*
 * Removes the ticket at a fixed index from the shared ticket list state.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState

internal class RemoveTicketAction(
    private val tickets: MutableState<List<TicketDraftUi>>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        // Works on a copy and assigns a new list, so the state gets a changed value. Index must
        // lie within 0 until size, or removeAt throws.
        val updated = tickets.value.toMutableList()
        updated.removeAt(index)
        tickets.value = updated
    }
}
