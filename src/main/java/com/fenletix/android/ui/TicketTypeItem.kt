/*
 * Draws one ticket type as a card row with its name, a price chip, a stock line and a quantity
 * stepper. A single instance is built for the whole list with a fixed totalQuantity and is called
 * once per index from the lazy list. Each row reads its count from the shared quantities map at
 * draw time. The add and remove buttons get fresh TicketQuantityIncrement and
 * TicketQuantityDecrement actions, built with the count of this composition. Tapping one stores a
 * new map, which recomposes the list and builds the next actions from the new counts.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEventTicketType

/**
 * Draws the ticket-type row at a given index. quantities maps a ticket type id to its chosen
 * count, and a missing id counts as zero.
 */
internal class TicketTypeItem(
    private val items: List<FenletixEventTicketType>,
    private val language: String,
    private val quantities: MutableState<Map<String, Int>>,
    private val totalQuantity: Int,
    private val error: MutableState<String?>,
) {
    /**
     * Has no remember of its own, so every value below is recomputed from items and quantities on
     * each call.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index comes from the lazy list's count, items.size, so it lies within items as long
        // as both read the same list.
        val ticketType = items[index]
        // A type with no entry and a type with an entry of zero both draw as unselected.
        val selectedQty = quantities.value[ticketType.id] ?: 0
        val active = selectedQty > 0
        // Only an exact 0.0 price shows the free label.
        val priceLabel = if (ticketType.price == 0.0) {
            // The free label replaces both the price and the currency. Any other price goes
            // through formatPrice, so 20.0 shows as 20 and 12.5 as 12.50, followed by the type's
            // own currency.
            mwText(language, "Gratuit", "Free", "Ofela")
        } else {
            "${ticketType.price.formatPrice()} ${ticketType.currency}"
        }
        // Rows with at least one ticket selected get a tinted fill, elevation and a thicker
        // primary border.
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(22.dp),
            color = if (active) MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.42f) else MaterialTheme.colorScheme.surfaceContainerLow,
            tonalElevation = if (active) 2.dp else 0.dp,
            border = BorderStroke(
                width = if (active) 1.5.dp else 1.dp,
                color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
            ),
        ) {
            Row(
                modifier = Modifier.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(5.dp)) {
                    // Long names wrap to two lines and then end in an ellipsis. The weighted
                    // column takes the width the stepper leaves.
                    Text(ticketType.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    Surface(
                        shape = RoundedCornerShape(14.dp),
                        color = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceContainerHigh,
                    ) {
                        // A new label is built on each composition, so its fixed selected flag
                        // matches the chip color set just above.
                        TicketPriceLabel(active, priceLabel)()
                    }
                    // Shows the stock count, for example 5 restants in French. The count is not
                    // reduced by the quantity chosen in this row.
                    Text(
                        text = if (ticketType.remaining > 0) {
                            "${ticketType.remaining} ${mwText(language, "restants", "remaining", "Ofela")}"
                        } else {
                            // Shown whenever remaining is zero or below.
                            mwText(language, "Complet", "Sold out", "Ofela")
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // With remaining 3 and 3 chosen, add is disabled while remove stays enabled. A
                // type with nothing remaining and none chosen has both buttons disabled.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Adding is allowed only below this type's remaining stock and while the whole
                    // order holds fewer than 10 tickets. For example, at a total of 9 one more can
                    // be added anywhere, and at 10 every add button is disabled.
                    OutlinedButton(
                        onClick = TicketQuantityIncrement(totalQuantity, quantities, ticketType, selectedQty, error),
                        modifier = Modifier.size(40.dp),
                        shape = CircleShape,
                        enabled = selectedQty < ticketType.remaining && totalQuantity < 10,
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        Icon(Icons.Default.Add, contentDescription = mwText(language, "Ajouter un billet", "Add a ticket", "Bakisa tike"))
                    }
                    // The middle count is the same selectedQty that both actions were built with.
                    TicketQuantityLabel(selectedQty)()
                    // Disabled at zero. Changing the selection also clears any earlier error
                    // message.
                    FilledIconButton(
                        onClick = TicketQuantityDecrement(quantities, ticketType, selectedQty, error),
                        modifier = Modifier.size(40.dp),
                        enabled = selectedQty > 0,
                        colors = IconButtonDefaults.filledIconButtonColors(containerColor = MaterialTheme.colorScheme.surfaceContainerHigh),
                    ) {
                        Icon(Icons.Default.Remove, contentDescription = mwText(language, "Retirer un billet", "Remove a ticket", "Longola tike"))
                    }
                }
            }
        }
    }
}
