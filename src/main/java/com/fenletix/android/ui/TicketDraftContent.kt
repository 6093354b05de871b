/*
 * Draws the editor for one ticket draft at position index in the shared tickets list: a bold
 * header with an optional delete button, then fields for name, price, description and quantity.
 * Every edit writes back to the tickets state by passing it, with index, to an action or a lambda,
 * so the ticket argument is only read. The price field is left out when free is true, and the
 * delete button shows only while more than one draft exists.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.fenletix.android.core.mwText

@Composable
internal fun ColumnScope.TicketDraftContent(
    ticket: TicketDraftUi,
    index: Int,
    language: String,
    tickets: MutableState<List<TicketDraftUi>>,
    free: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                mwText(language, "Type de billet", "Ticket type", "Lolenge ya tike"),
                fontWeight = FontWeight.Bold,
            )
            // At least one ticket type must remain
            if (tickets.value.size > 1) {
                // The remove action is built from the list state and this row's index only, not
                // from ticket.
                IconButton(onClick = RemoveTicketAction(tickets, index)) {
                    Icon(Icons.Default.Delete, contentDescription = null)
                }
            }
        }
        Field(
            ticket.name,
            UpdateTicketNameAction(tickets, index, ticket),
            mwText(
                language,
                "Nom (Standard, VIP\u2026)",
                "Name (Standard, VIP\u2026)",
                "Nkombo (Standard, VIP\u2026)",
            ),
        )
        // Free events have no price to enter
        if (!free.value) {
            Field(
                ticket.price,
                UpdateTicketPriceAction(tickets, index, ticket),
                mwText(language, "Prix", "Price", "Ntalo"),
                keyboardType = KeyboardType.Decimal,
            )
        }
        Field(
            ticket.description,
            UpdateTicketDescriptionAction(tickets, index, ticket),
            mwText(language, "Description (optionnel)", "Description (optional)", "Ndimbola (soki olingi)"),
            singleLine = false,
        )
        // Quantity is updated inline: the list is copied, the slot at index is replaced with
        // ticket carrying the new quantity, and the copy is assigned back. The other fields come
        // from ticket as it was passed in, and an index outside the list throws
        // IndexOutOfBoundsException.
        Field(
            ticket.quantity,
            { value ->
                tickets.value = tickets.value.toMutableList().also { list ->
                    list[index] = ticket.copy(quantity = value)
                }
            },
            mwText(
                language,
                "Quantit\u00e9 (optionnel)",
                "Quantity (optional)",
                "Mot\u00e1ngo (soki olingi)",
            ),
            keyboardType = KeyboardType.Number,
        )
    }
}
