/*
 * Renders the ticket at a list index as a TicketPass, with its event looked up by eventId.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixTicket

internal class TicketItem(
    private val items: List<FenletixTicket>,
    private val language: String,
    private val onOpenTicket: (FenletixTicket, FenletixEvent?) -> Unit,
    private val events: MutableState<Map<String, FenletixEvent>>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val ticket = items[index]
        // Null when the map has no entry for this eventId.
        val event = events.value[ticket.eventId]
        // The click handler reads the map again, so it passes the event present at click time, not
        // at composition.
        TicketPass(language, ticket, event) { onOpenTicket(ticket, events.value[ticket.eventId]) }
    }
}
