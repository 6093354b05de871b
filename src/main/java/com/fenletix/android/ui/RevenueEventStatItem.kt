/*
 * Renders one event's revenue statistics as a card in a lazy list. The item holds an untyped list
 * and the display language. invoke casts the entry at the index and passes RevenueCard a
 * ColumnScope lambda from EventStatCardContent. That lambda lays out a title row, a price and
 * start-date line, two rows of equally weighted metrics and an all-time summary. Rates go through
 * the local percent helper, and amounts go through money with the event's own currency.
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
import java.util.Locale
import androidx.compose.runtime.Composable
import com.fenletix.android.data.FenletixRevenueEventStat

class RevenueEventStatItem(
    private val items: List<Any>,
    private val language: String,
) {
    /**
     * As an operator, the item can be called like a function with the scope and index.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a FenletixRevenueEventStat; any other type makes this cast
        // throw ClassCastException.
        val eventStat = items[index] as FenletixRevenueEventStat
        RevenueCard(EventStatCardContent(eventStat, language))
    }
}

/** One event's figures for the period, its entries and its all-time totals. */
private fun EventStatCardContent(stat: FenletixRevenueEventStat, language: String): @Composable ColumnScope.() -> Unit = {
    fun percent(value: Double) = "${String.format(Locale.US, "%.1f", value)}%"
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // The title is weighted while the rank is not, so the rank is measured first and the title
        // takes the remaining width.
        Text(stat.title, Modifier.weight(1f), fontWeight = FontWeight.Bold)
        // The rank badge shows only for a positive rank: rank 3 shows "#3", and 0 shows no badge.
        if (stat.revenueRank > 0) Text("#${stat.revenueRank}", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
    }
    Text(
        (if (stat.isFree) mwText(language, "Gratuit", "Free", "Ofele") else money(stat.revenue, stat.currency)) + " · " + stat.startsAt.take(10),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
    )
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Shown as confirmed over requested, e.g. 8 of 10 requests shows "8/10".
        RevenueMetric("${stat.confirmedBookings}/${stat.bookingRequests}", mwText(language, "Confirmées", "Confirmed", "Endimami"), Modifier.weight(1f))
        // The ticket count is a plain toString with no digit grouping, so 1200 shows as "1200".
        RevenueMetric(stat.ticketsSold.toString(), mwText(language, "Billets", "Tickets", "Batike"), Modifier.weight(1f))
        // percent formats with one decimal under Locale.US, so 12.34 shows "12.3%" with a dot on
        // any device; the value is not scaled, so 0.5 shows "0.5%".
        RevenueMetric(percent(stat.conversionRate), mwText(language, "Confirmation", "Confirmation", "Bondimi"), Modifier.weight(1f))
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Shown as scanned over issued, e.g. "45/50".
        RevenueMetric("${stat.scannedTickets}/${stat.issuedTickets}", mwText(language, "Entrées", "Entries", "Bokoti"), Modifier.weight(1f))
        // The entry rate is taken from scanRate as given; it is not computed from the scanned and
        // issued counts in the previous metric.
        RevenueMetric(percent(stat.scanRate), mwText(language, "Taux d’entrée", "Entry rate", "Taux ya bokoti"), Modifier.weight(1f))
    }
    Text(
        mwText(
            language,
            "Depuis le début : ${money(stat.revenueAllTime, stat.currency)} · ${stat.bookingsAllTime} réservations · ${stat.ticketsAllTime} billets",
            "All time: ${money(stat.revenueAllTime, stat.currency)} · ${stat.bookingsAllTime} bookings · ${stat.ticketsAllTime} tickets",
            "Banda ebandeli: ${money(stat.revenueAllTime, stat.currency)} · miyemeliselo ${stat.bookingsAllTime} · batike ${stat.ticketsAllTime}",
        ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
    )
}
