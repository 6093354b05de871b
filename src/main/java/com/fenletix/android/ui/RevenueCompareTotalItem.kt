/*
 * Renders one currency's revenue comparison as a card in a lazy list. invoke takes the entry at
 * the given index from a typed list, so no cast is needed. It then hands RevenueCard a ColumnScope
 * lambda built by revenueCardContent, so the card body is composed only when RevenueCard runs it.
 * The language fixed at construction goes to every mwText call along with the fr, en and ln texts
 * of each label.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenletix.android.data.FenletixRevenueCurrencyTotal

// Lazy list item content: shows the revenue total at the given position in a card.
class RevenueCompareTotalItem(
    private val items: List<FenletixRevenueCurrencyTotal>,
    private val language: String
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items' bounds; otherwise List.get throws
        // IndexOutOfBoundsException.
        val total = items[index]
        // The lambda captures this entry and the language, so it shows whatever the list holds at
        // this index when the item composes.
        RevenueCard(total.revenueCardContent(language))
    }
}

/** The currency's figures beside the previous period's, with the revenue change. */
private fun FenletixRevenueCurrencyTotal.revenueCardContent(language: String): @Composable ColumnScope.() -> Unit = {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // SpaceBetween puts the currency code at the start edge and the change label at the end
        // edge, with all leftover width between them.
        Text(currency, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
        Text(changeText(revenueChangePercent), fontWeight = FontWeight.Bold)
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Both metrics take weight 1f after the 10dp gap, so each gets half the rest: on a 330dp
        // row, each is 160dp wide.
        RevenueMetric(money(revenue, currency), mwText(language, "Cette période", "This period", "Eleko oyo"), Modifier.weight(1f))
        // The previous revenue is formatted with the same currency code as this period's, so the
        // two figures read in one unit.
        RevenueMetric(money(previousRevenue, currency), mwText(language, "Période précédente", "Previous period", "Eleko eleki"), Modifier.weight(1f))
    }
    Text(
        mwText(
            language,
            "Réservations $confirmedBookings (avant $previousConfirmedBookings) · billets $ticketsSold (avant $previousTicketsSold)",
            "Bookings $confirmedBookings (before $previousConfirmedBookings) · tickets $ticketsSold (before $previousTicketsSold)",
            "Miyemeliselo $confirmedBookings (liboso $previousConfirmedBookings) · batike $ticketsSold (liboso $previousTicketsSold)",
        ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
    )
}
