/*
 * Shows an organizer's revenue dashboard in Compose. The dashboard has a period choice, a switch
 * to hide free events, an optional custom date range, and sections for totals, comparison,
 * bookings, daily trend, best events and per-event figures. OrganizerRevenueScreen holds all
 * state. A LaunchedEffect keyed on the period and the two dates fetches data from
 * OrganizerRevenueRepository. The hide-free switch only filters the data already fetched, so it
 * sends no new request. The helpers at the end format days, amounts and percentage changes, and
 * draw the shared card, metric, empty-notice and bar-chart pieces.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.ui.text.style.TextAlign
import com.fenletix.android.core.mwText
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenletix.android.data.FenletixRevenueBestEvent
import com.fenletix.android.data.FenletixRevenueCurrencyTotal
import com.fenletix.android.data.FenletixRevenueDailyPoint
import com.fenletix.android.data.FenletixRevenueEventStat
import com.fenletix.android.data.FenletixRevenueDashboard
import com.fenletix.android.data.OrganizerRevenueRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.abs

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OrganizerRevenueScreen(language: String) {
    // Remembered so every recomposition reuses one repository instance rather than building a new
    // one.
    val repository = remember { OrganizerRevenueRepository() }
    var period by remember { mutableStateOf("30d") }
    // hideFreeState, fromState, toState and pickerState are kept as State objects because the
    // objects themselves are passed to other items. The delegates give plain reads and writes
    // here.
    val hideFreeState = remember { mutableStateOf(false) }
    var hideFree by hideFreeState
    var rawDashboard by remember { mutableStateOf<FenletixRevenueDashboard?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var hasLoadError by remember { mutableStateOf(false) }
    // The default start is now minus 7 × 86,400,000 ms, which is 604,800,000 ms or one week. It is
    // only used once the period is "custom".
    val fromState = remember { mutableLongStateOf(System.currentTimeMillis() - 7L * 86_400_000L) }
    var fromDateMillis by fromState
    val toState = remember { mutableLongStateOf(System.currentTimeMillis()) }
    var toDateMillis by toState
    // Null means no dialog is open. Otherwise it holds "from" or "to" to say which date the dialog
    // edits.
    val pickerState = remember { mutableStateOf<String?>(null) }
    var activePicker by pickerState

    // Both dates are formatted as UTC days, so only the calendar day counts, not the time of day
    // held in the millis.
    val customFrom = if (period == "custom") "${fromDateMillis.isoDay()}T00:00:00Z" else null
    // The end day is included, so the range runs to the start of the following day.
    val customTo = if (period == "custom") {
        (toDateMillis + 86_400_000L).isoDay() + "T00:00:00Z"
    } else {
        null
    }

    // A change of period or of either date cancels the running load and starts a new one.
    // customFrom and customTo derive from these same keys, so they are current when the effect
    // starts.
    LaunchedEffect(period, fromDateMillis, toDateMillis) {
        isLoading = true
        hasLoadError = false
        // The previous dashboard stays in rawDashboard while loading and after a failure. It is
        // only replaced on success, so the old figures keep showing under the loading card or
        // error item.
        runCatching { repository.dashboard(period, null, customFrom, customTo) }
            .onSuccess { rawDashboard = it }
            .onFailure { if (it is CancellationException) throw it; hasLoadError = true }
        isLoading = false
    }

    if (activePicker != null) {
        // The value is copied into picker so the confirm lambda checks the date the dialog was
        // opened for.
        val picker = activePicker!!
        val initial = if (picker == "from") fromDateMillis else toDateMillis
        // This state is remembered inside the if block, so it is dropped when the dialog closes
        // and starts from the current date on the next open.
        val datePickerState = rememberDatePickerState(initialSelectedDateMillis = initial)
        DatePickerDialog(
            onDismissRequest = { activePicker = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        datePickerState.selectedDateMillis?.let { selected ->
                            if (picker == "from") {
                                // Clamping keeps from no later than to. For example, if from is
                                // picked three days after to, from becomes equal to to. The "to"
                                // branch clamps the other way, giving a one-day range instead of
                                // an inverted one.
                                fromDateMillis = minOf(selected, toDateMillis)
                            } else {
                                toDateMillis = maxOf(selected, fromDateMillis)
                            }
                        }
                        activePicker = null
                    },
                ) { ConfirmLabel(language) }
            },
            dismissButton = {
                TextButton(onClick = { activePicker = null }) { DismissLabel(language) }
            },
        ) {
            DatePicker(state = datePickerState)
        }
    }

    // With free events hidden, keep only totals, days and best events that belong to paid events.
    val dashboard = rawDashboard?.let { data ->
        if (!hideFree) {
            data
        } else {
            // A currency is kept when at least one paid event uses it. For example, with a paid
            // EUR event and a free USD event, the EUR total and EUR daily points remain and the
            // USD ones are dropped. Best events are kept only if their eventId belongs to a paid
            // event.
            val paidCurrencies = data.events.filterNot { it.isFree }.map { it.currency }.toSet()
            data.copy(
                currencyTotals = data.currencyTotals.filter { it.currency in paidCurrencies },
                events = data.events.filterNot { it.isFree },
                daily = data.daily.filter { it.currency in paidCurrencies },
                bestEvents = data.bestEvents.filter { event ->
                    event.eventId in data.events.filterNot { it.isFree }.map { it.eventId }.toSet()
                },
            )
        }
    }

    // Items are emitted in screen order: intro, filters, date range, loading and error rows, then
    // the dashboard sections and the footer.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
    ) {
        item { RevenueIntro(language) }

        item {
            PeriodFilter(
                language = language,
                period = period,
                onChange = { period = it },
            )
        }

        item {
            HideFreeToggle(
                language = language,
                hideFree = hideFree,
                onToggle = { hideFree = it },
            )
        }

        if (period == "custom") {
            // The State objects go through unchanged, so the item reads the same date and picker
            // values that this screen uses.
            item(content = RevenueCustomPeriodItem(language, pickerState, fromState, toState))
        }

        // The loading card can appear above a dashboard from the previous load.
        if (isLoading) item { LoadingCard() }

        if (hasLoadError) item(content = RevenueErrorItem(language))

        dashboard?.let { stats ->
            item(content = RevenueOverviewTitleItem(language))

            // The empty notice shows with no total rows beneath it. The comparison section below
            // is then skipped too.
            if (stats.currencyTotals.isEmpty()) item(content = RevenueEmptyItem(language))
            val totals = stats.currencyTotals

            // Keys inside one LazyColumn must be unique. The "overview-" and "compare-" prefixes
            // let the same currency list feed two sections without clashing, and each currency
            // should appear at most once in the totals.
            items(
                totals.size,
                key = RevenueOverviewTotalKey({ "overview-${(it as FenletixRevenueCurrencyTotal).currency}" }, totals),
                contentType = RevenueOverviewTotalContentType(RevenueOverviewTotalNullContentType, totals),
            ) { RevenueOverviewTotalItem(totals, language)(this, it) }

            // The comparison is left out for "all" because that period covers all time, so there
            // is no previous period to compare with.
            if (period != "all" && stats.currencyTotals.isNotEmpty()) {
                item { CompareHeader(language) }

                items(
                    totals.size,
                    key = RevenueCompareTotalKey({ "compare-${(it as FenletixRevenueCurrencyTotal).currency}" }, totals),
                    contentType = RevenueCompareTotalContentType(RevenueCompareTotalNullContentType, totals),
                ) { RevenueCompareTotalItem(totals, language).invoke(this, it) }
            }

            item { BookingsHeader(language, hideFree) }

            // The State itself is passed so the item sees the current hide-free value.
            item { RevenueBookingsItem(stats, hideFreeState, language)(this) }

            item(content = RevenueTrendTitleItem(language))

            if (stats.daily.isEmpty()) {
                item { EmptyTrendNotice(language) }
            } else {
                // groupBy keeps the order in which currencies first appear in daily. Each entry
                // becomes one trend card, keyed by its currency.
                val dailyByCurrency = stats.daily.groupBy { it.currency }.entries.toList()

                items(
                    dailyByCurrency.size,
                    key = RevenueTrendKey({ "trend-${(it as Map.Entry<*, *>).key}" }, dailyByCurrency),
                    contentType = RevenueTrendContentType(RevenueTrendNullContentType, dailyByCurrency),
                ) { RevenueTrendItem(dailyByCurrency)(this, it) }
            }

            if (stats.bestEvents.isNotEmpty()) {
                item(content = TopEventTitleItem(language))

                // Best events are keyed by eventId, so each id should appear only once in the
                // list.
                items(
                    stats.bestEvents.size,
                    key = RevenueBestEventKey({ "best-${(it as FenletixRevenueBestEvent).eventId}" }, stats.bestEvents),
                    contentType = RevenueBestEventContentType(RevenueBestEventNullContentType, stats.bestEvents),
                ) { RevenueBestEventItem(stats.bestEvents, language)(this, it) }
            }

            item { EventsHeader(language, hideFree) }

            if (stats.events.isEmpty()) {
                item { EmptyEventsNotice(language) }
            } else {
                items(
                    stats.events.size,
                    key = RevenueEventStatKey({ "event-${(it as FenletixRevenueEventStat).eventId}" }, stats.events),
                    contentType = RevenueEventStatContentType(RevenueEventStatNullContentType, stats.events),
                ) { RevenueEventStatItem(stats.events, language)(this, it) }
            }
        }

        item { FooterNote() }
    }
}

/**
 * A new SimpleDateFormat is built on each call, so no formatter state is shared. Formatting in UTC
 * makes a midnight-UTC value give that same day wherever the device is.
 */
internal fun Long.isoDay(): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }.format(Date(this))

@Composable
internal fun RevenueSectionTitle(text: String) {
    // The common heading style used by every section title on the screen.
    Text(text, fontSize = 20.sp, fontWeight = FontWeight.Bold)
}

@Composable
internal fun RevenueCard(content: @Composable ColumnScope.() -> Unit) {
    // The shared container for loading, overview and trend content. Its children are stacked with
    // 14 dp spacing.
    Surface(
        shape = RoundedCornerShape(22.dp),
        tonalElevation = 1.dp,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            content()
        }
    }
}

@Composable
internal fun RevenueMetric(value: String, title: String, modifier: Modifier = Modifier) {
    // The modifier goes on the Surface, so the caller sets the size and weight of each metric.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
    ) {
        Column(Modifier.padding(14.dp)) {
            Text(value, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(
                title,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
            )
        }
    }
}

@Composable
internal fun RevenueEmpty(text: String) {
    // Used for every empty-state message. It fills the width so empty sections line up with the
    // cards.
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
    ) {
        Text(
            text,
            modifier = Modifier.fillMaxWidth().padding(18.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
internal fun RevenueTrend(currency: String, points: List<FenletixRevenueDailyPoint>) {
    // Show at most the last 30 days, scaled to the highest day (never below 1).
    val sorted = points.sortedBy { it.day }.takeLast(30)
    // For example, with a top day of 200 and a day of 50, the bar is 50 × 88 / 200 = 22 dp. A day
    // of 0 still draws the 4 dp minimum, and all bars fit in the 90 dp row.
    val maxValue = maxOf(sorted.maxOfOrNull { it.revenue } ?: 0.0, 1.0)
    RevenueCard {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                currency,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
            )
            // The header total adds up only the days shown, so points older than the last 30 are
            // not counted.
            Text(money(sorted.sumOf { it.revenue }, currency), fontWeight = FontWeight.Bold)
        }
        Row(
            modifier = Modifier.fillMaxWidth().height(90.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            for (point in sorted) {
                // Each bar takes an equal share of the width through weight(1f), so 30 days make
                // 30 equal bars.
                Box(
                    Modifier
                        .weight(1f)
                        .height(maxOf(4.0, point.revenue * 88.0 / maxValue).toFloat().dp)
                        .clip(RoundedCornerShape(3.dp))
                        .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.85f)),
                )
            }
        }
    }
}

/**
 * Locale.US gives comma grouping and a dot decimal. For example, 1234.5 with "EUR" becomes
 * "1,234.50 EUR".
 */
internal fun money(value: Double, currency: String): String =
    String.format(Locale.US, "%,.2f %s", value, currency)

/**
 * Null shows a dash. The sign test runs before rounding, so 0.04 prints "+0.0%". abs stops the
 * minus sign from doubling, so -4.56 prints "-4.6%". Zero, -0.0 and NaN fail both tests and print
 * "0.0%".
 */
internal fun changeText(value: Double?): String = when {
    value == null -> "\u2014"
    value > 0.0 -> "+${String.format(Locale.US, "%.1f", value)}%"
    value < 0.0 -> "-${String.format(Locale.US, "%.1f", abs(value))}%"
    else -> "0.0%"
}

/**
 * The labels for the date dialog's two buttons, each given three wordings through mwText.
 */
@Composable
private fun ConfirmLabel(language: String) = Text(mwText(language, "Valider", "Confirm", "Ndima"))

@Composable
private fun DismissLabel(language: String) = Text(mwText(language, "Annuler", "Cancel", "Tika"))

@Composable
private fun RevenueIntro(language: String) {
    Column {
        // The page heading and subtitle that open the list.
        Text(mwText(language, "Revenus", "Revenue", "Mbongo"), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        Text(
            mwText(language, "Ventes, réservations et entrées de tes événements.", "Sales, bookings and entries of your events.", "Bateki, miyemeliselo mpe bokoti ya ba événements na yo."),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** The periods the analytics offer: the last 30 days, all time, or chosen dates. */
@Composable
private fun PeriodFilter(language: String, period: String, onChange: (String) -> Unit) {
    // Choosing a chip only changes period, and the LaunchedEffect keyed on period reloads the
    // data. Tapping the chip already selected sets the same value, so no reload starts.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf(
            "30d" to mwText(language, "30 jours", "30 days", "Mikolo 30"),
            "all" to mwText(language, "Tout", "All time", "Nyonso"),
            "custom" to mwText(language, "Dates", "Dates", "Mikolo"),
        ).forEach { (value, label) ->
            FilterChip(selected = period == value, onClick = { onChange(value) }, label = { Text(label) })
        }
    }
}

@Composable
private fun HideFreeToggle(language: String, hideFree: Boolean, onToggle: (Boolean) -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The label takes the remaining width, which pushes the switch to the right edge.
        Text(mwText(language, "Masquer les événements gratuits", "Hide free events", "Bomba ba événements ya ofele"), Modifier.weight(1f))
        Spacer(Modifier.width(8.dp))
        // Flipping the switch only re-filters the data already loaded and sends no request.
        Switch(checked = hideFree, onCheckedChange = onToggle)
    }
}

@Composable
private fun LoadingCard() = RevenueCard { LinearProgressIndicator(Modifier.fillMaxWidth()) }

@Composable
private fun CompareHeader(language: String) =
    RevenueSectionTitle(mwText(language, "Par rapport à la période précédente", "Compared with the previous period", "Na kokokanisa na eleko oyo eleki"))

@Composable
private fun BookingsHeader(language: String, hideFree: Boolean) = RevenueSectionTitle(
    if (hideFree) mwText(language, "Réservations payantes", "Paid bookings", "Miyemeliselo ya kofuta")
    else mwText(language, "Réservations", "Bookings", "Miyemeliselo"),
)

@Composable
private fun EmptyTrendNotice(language: String) =
    RevenueEmpty(mwText(language, "Aucune vente jour par jour sur cette période.", "No daily sales in this period.", "Eteki moko te mokolo na mokolo na eleko oyo."))

@Composable
private fun EventsHeader(language: String, hideFree: Boolean) = RevenueSectionTitle(
    if (hideFree) mwText(language, "Événements payants", "Paid events", "Ba événements ya kofuta")
    else mwText(language, "Par événement", "By event", "Na événement moko moko"),
)

@Composable
private fun EmptyEventsNotice(language: String) =
    RevenueEmpty(mwText(language, "Aucun événement sur cette période.", "No event in this period.", "Événement moko te na eleko oyo."))

@Composable
private fun FooterNote() = Text(
    "Fenletix Analytics",
    modifier = Modifier.fillMaxWidth(),
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    fontSize = 11.sp,
    textAlign = TextAlign.Center,
)
