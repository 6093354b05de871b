/*
 * Supplies the content of the tickets sheet, showing MyTicketsScreen inside a sized box. It passes
 * the repository's current authentication status to the screen. When a ticket is chosen, it moves
 * from the ticket list to a single selected ticket and its event through state shared with the
 * caller.
 */
package com.fenletix.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.ui.MyTicketsScreen

/**
 * All three state holders are written only from the callbacks below, and none of them are read
 * here.
 */
internal class MyTicketsContent(
    private val language: String,
    private val repository: FenletixRepository,
    private val authOpen: MutableState<Boolean>,
    private val ticketsOpen: MutableState<Boolean>,
    private val selectedTicketEvent: MutableState<FenletixEvent?>,
    private val selectedTicket: MutableState<FenletixTicket?>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // The box takes the full width and 92% of the incoming maximum height, for example 920 px
        // of a 1000 px limit.
        Box(
            modifier = Modifier.fillMaxWidth().fillMaxHeight(0.92f),
            contentAlignment = Alignment.TopStart,
        ) {
            // authenticated is read from isAuthenticated() each time this composes, rather than
            // being stored. onOpenTicket first clears ticketsOpen, then sets selectedTicketEvent
            // and selectedTicket, so the list closes as the chosen ticket and its event are handed
            // on.
            MyTicketsScreen(
                language = language,
                authenticated = repository.isAuthenticated(),
                onAuthenticate = { authOpen.value = true },
                onOpenTicket = { ticket, event ->
                    ticketsOpen.value = false
                    selectedTicketEvent.value = event
                    selectedTicket.value = ticket
                },
            )
        }
    }
}
