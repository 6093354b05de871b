/*
 * Renders one currency's totals for the period as a card in a lazy list. invoke casts the list
 * entry at the index. CurrencyTotalCardContent then builds the ColumnScope body that RevenueCard
 * composes: the currency code, the revenue in 28sp type, and a row of three equal metrics.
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

class RevenueOverviewTotalItem(
    private val items: List<Any>,
    private val language: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a FenletixRevenueCurrencyTotal; any other type makes this
        // cast throw ClassCastException.
        val currencyTotal = items[index] as FenletixRevenueCurrencyTotal
        RevenueCard(CurrencyTotalCardContent(currencyTotal, language))
    }
}

/** A currency's totals over the period: revenue, confirmed bookings, tickets and average order. */
private fun CurrencyTotalCardContent(total: FenletixRevenueCurrencyTotal, language: String): @Composable ColumnScope.() -> Unit = {
    Text(total.currency, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
    Text(money(total.revenue, total.currency), fontSize = 28.sp, fontWeight = FontWeight.Bold)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
        // Three weight 1f metrics with two 10dp gaps split the remaining width evenly: on a 320dp
        // row, each is 100dp wide.
        RevenueMetric(total.confirmedBookings.toString(), mwText(language, "Réservations", "Bookings", "Miyemeliselo"), Modifier.weight(1f))
        RevenueMetric(total.ticketsSold.toString(), mwText(language, "Billets", "Tickets", "Batike"), Modifier.weight(1f))
        // The average order goes through money with the card's currency, while the two counts
        // before it are plain toString.
        RevenueMetric(money(total.averageOrderValue, total.currency), mwText(language, "Panier moyen", "Average order", "Mbongo ya kati"), Modifier.weight(1f))
    }
}
