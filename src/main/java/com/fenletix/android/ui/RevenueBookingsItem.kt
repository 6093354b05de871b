/*
 * Draws the booking-conversion card of the revenue dashboard in one of two modes, chosen by the
 * shared paidOnly state. In the default mode every figure comes from dashboard.funnel; in
 * paid-only mode the requests, confirmations, rate and extra counts are rebuilt from the
 * dashboard's events whose isFree is false. The card stacks the rate as a large percentage, a
 * progress bar, a row of requests and confirmed counts, and a second row that changes with the
 * mode.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixRevenueDashboard
import java.util.Locale

internal class RevenueBookingsItem(
    private val dashboard: FenletixRevenueDashboard,
    private val paidOnly: MutableState<Boolean>,
    private val language: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        with(scope) {
            // Paid-only totals count only events whose isFree is false. With no paid events, the
            // sums and counts are 0.
            val paidEvents = dashboard.events.filter { !it.isFree }
            // Reading paidOnly.value here makes a toggle of that state recompose this card with
            // the other totals.
            val bookingRequests = if (paidOnly.value) paidEvents.sumOf { it.bookingRequests } else dashboard.funnel.bookingRequests
            // In paid-only mode both counts are sums over the same paidEvents list; in default
            // mode both come from the funnel.
            val confirmedBookings = if (paidOnly.value) paidEvents.sumOf { it.confirmedBookings } else dashboard.funnel.confirmedBookings
            // In paid-only mode the rate is recomputed from the summed per-event counts, e.g. 3
            // confirmed of 12 requests gives 25.0. Zero requests yields 0.0 instead of dividing by
            // zero. Otherwise the funnel's own rate is used unchanged.
            val conversionRate = if (paidOnly.value && bookingRequests > 0) {
                (confirmedBookings * 100.0) / bookingRequests
            } else if (paidOnly.value) {
                // Reached in paid-only mode when the summed requests are 0, which includes having
                // no paid events at all.
                0.0
            } else {
                // The funnel rate is used on the same 0 to 100 scale as the computed one, since
                // both go through the same formatting and bar below.
                dashboard.funnel.conversionRate
            }

            RevenueCard {
                // Locale.US keeps a dot as the decimal separator on every device, e.g. "25.0%".
                Text(
                    "${String.format(Locale.US, "%.1f", conversionRate)}%",
                    fontSize = 31.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The label reads the same in both modes.
                Text(
                    mwText(language, "Taux de confirmation", "Confirmation rate", "Taux ya bondimi"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
                // The bar takes a 0 to 1 fraction: the rate is divided by 100 and clamped, so 25.0
                // gives 0.25 and anything above 100 fills the bar.
                LinearProgressIndicator(
                    progress = { (conversionRate / 100.0).coerceIn(0.0, 1.0).toFloat() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(RoundedCornerShape(99.dp)),
                )
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Of the two top metrics only this label changes with the mode: French and
                    // English use a shorter word in paid-only mode, while the third language keeps
                    // one text.
                    RevenueMetric(
                        bookingRequests.toString(),
                        mwText(
                            language,
                            if (paidOnly.value) "Demandes" else "Demandes de réservation",
                            if (paidOnly.value) "Requests" else "Booking requests",
                            "Ba demandes",
                        ),
                        Modifier.weight(1f),
                    )
                    RevenueMetric(
                        confirmedBookings.toString(),
                        mwText(language, "Confirmées", "Confirmed", "Endimami"),
                        Modifier.weight(1f),
                    )
                }
                // The second row depends on the mode. Paid-only shows paid event and ticket
                // counts, and the default shows the funnel's review and pending counts.
                if (paidOnly.value) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Counts the paid events, including ones with no booking requests.
                        RevenueMetric(
                            paidEvents.size.toString(),
                            mwText(language, "Événements payants", "Paid events", "Ba événements ya kofuta"),
                            Modifier.weight(1f),
                        )
                        // Tickets appear only in paid-only mode, summed over the paid events; the
                        // default mode has no ticket figure.
                        RevenueMetric(
                            paidEvents.sumOf { it.ticketsSold }.toString(),
                            mwText(language, "Billets vendus", "Tickets sold", "Batike oyo etekami"),
                            Modifier.weight(1f),
                        )
                    }
                } else {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(10.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // paymentReview and pendingPayment are funnel-wide figures and are never
                        // filtered to paid events.
                        RevenueMetric(
                            dashboard.funnel.paymentReview.toString(),
                            mwText(language, "À vérifier", "In review", "Ezali kotala"),
                            Modifier.weight(1f),
                        )
                        RevenueMetric(
                            dashboard.funnel.pendingPayment.toString(),
                            mwText(language, "En attente", "Pending", "Ezali kozela"),
                            Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}
