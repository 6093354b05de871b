package com.fenletix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Draws the draft at index inside a full-width elevated card, handing the shared tickets and free
 * states unchanged to TicketDraftContent, which may update them.
 */
@Composable
internal fun LazyItemScope.TicketDraftCardItem(
    items: List<TicketDraftUi>,
    index: Int,
    language: String,
    tickets: MutableState<List<TicketDraftUi>>,
    free: MutableState<Boolean>,
) {
    // Reads from items, not tickets.value, and index must lie within items or this throws.
    val ui = items[index]
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        content = {
            TicketDraftContent(ticket = ui, index = index, language = language, tickets = tickets, free = free)
        }
    )
}
