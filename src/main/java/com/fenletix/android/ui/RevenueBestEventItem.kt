/*
 * Renders one best-event card in a lazy list: the item at the given index is cast to
 * FenletixRevenueBestEvent, and BestEventCardContent builds the lambda that RevenueCard draws. The
 * card shows the title, the revenue formatted by money with the event's currency, and three
 * equal-width metrics.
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
import com.fenletix.android.data.FenletixRevenueBestEvent

class RevenueBestEventItem(
    private val items: List<Any>,
    private val language: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a FenletixRevenueBestEvent; any other type makes this cast
        // throw ClassCastException.
        val bestEvent = items[index] as FenletixRevenueBestEvent
        RevenueCard(BestEventCardContent(bestEvent, language))
    }
}

/** One of the best events of the period: its revenue, bookings, tickets and confirmation rate. */
private fun BestEventCardContent(event: FenletixRevenueBestEvent, language: String): @Composable ColumnScope.() -> Unit = {
    Text(event.title, fontWeight = FontWeight.Bold)
    Text(money(event.revenue, event.currency), fontSize = 22.sp, fontWeight = FontWeight.Bold)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Each metric takes weight 1f, so the three share the width the two 10dp gaps leave.
        RevenueMetric(event.confirmedBookings.toString(), mwText(language, "Réservations", "Bookings", "Miyemeliselo"), Modifier.weight(1f))
        RevenueMetric(event.ticketsSold.toString(), mwText(language, "Billets", "Tickets", "Batike"), Modifier.weight(1f))
        // conversionRate is printed as stored, not multiplied by 100, with one decimal and a dot,
        // e.g. 42.36 gives "42.4%".
        RevenueMetric("${String.format(Locale.US, "%.1f", event.conversionRate)}%", mwText(language, "Confirmation", "Confirmation", "Bondimi"), Modifier.weight(1f))
    }
}
