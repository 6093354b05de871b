/*
 * Loads the organizer's received bookings from the repository once and shows one of four states: a
 * progress bar, an error line, an empty message, or a scrolling list. The list starts with a
 * ticket-count header, followed by one entry per booking. The screen's state (rows, loading, error
 * and selected) lives in remembered Compose state. The selected pair is passed down as a
 * MutableState to the list items. Whenever it is non-null, a bottom sheet with that booking's
 * details is shown, and dismissing the sheet clears it.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixRepository

@Composable
fun OrganizerBookingsScreen(language: String, repository: FenletixRepository) {
    // Each row pairs a booking with its event. It starts empty, so nothing is listed before the
    // first load completes.
    var rows by remember { mutableStateOf<List<Pair<FenletixBooking, FenletixEvent>>>(emptyList()) }
    // Starts true so the first frame shows the progress bar rather than the empty-state message.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf(false) }
    // Kept as the MutableState object itself, not a delegated var, so list items and cards can
    // write to it. A non-null value makes the detail sheet appear.
    val selected = remember { mutableStateOf<Pair<FenletixBooking, FenletixEvent>?>(null) }

    // The Unit key runs this load once each time the screen enters composition. Recompositions do
    // not reload.
    LaunchedEffect(Unit) {
        loading = true
        // Any exception thrown by the repository becomes the error flag. On failure, rows keeps
        // whatever it held before.
        runCatching { repository.organizerBookings() }
            .onSuccess { rows = it; error = false }
            .onFailure { error = true }
        // Cleared after either outcome, so the when below can move on to the error, empty or list
        // branch.
        loading = false
    }

    Column(Modifier.fillMaxSize().padding(20.dp)) {
        Text(mwText(language, "Réservations reçues", "Received bookings", "Ba réservations oyo ozwi"), fontSize = 29.sp, fontWeight = FontWeight.Bold)
        Text(mwText(language, "Réservations pour les événements que tu organises.", "Bookings for events you organize.", "Ba réservations ya ba événement oyo ozali organisateur."), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Spacer(Modifier.height(18.dp))

        // Branch order matters: loading wins over error, and error wins over empty. A failed load
        // therefore shows the error text rather than "no bookings".
        when {
            loading -> LinearProgressIndicator(Modifier.fillMaxWidth())
            error -> Text(mwText(language, "Impossible de charger les réservations.", "Unable to load bookings.", "Tokoki te komona ba réservations."), color = MaterialTheme.colorScheme.error)
            rows.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(mwText(language, "Aucune réservation reçue pour le moment.", "No bookings received yet.", "Réservation moko te naino."), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The header is the first lazy item, so it scrolls away with the list.
                item { OrganizerBookingsHeader(language, rows) }
                // Captures the current list so the key and content lambdas index the same
                // snapshot.
                val shown = rows
                // Items are keyed by booking id so they keep their identity when rows change.
                // LazyColumn requires these keys to be unique.
                items(shown.size, key = { shown[it].first.id }) { OrganizerBookingsItemContent(shown, selected, language)(it) }
            }
        }
    }

    // The sheet is drawn outside the Column and only while a booking is selected. Setting selected
    // back to null removes it.
    selected.value?.let { (booking, event) ->
        OrganizerBookingDetailSheet(language, booking, event) { selected.value = null }
    }
}

/** How many bookings and tickets the organizer has received. */
@Composable
private fun OrganizerBookingsHeader(language: String, rows: List<Pair<FenletixBooking, FenletixEvent>>) {
    // Tickets are summed across all bookings. For example, quantities 2 and 3 give "2 booking(s) ·
    // 5 ticket(s)".
    val tickets = rows.sumOf { it.first.quantity }
    Text(
        mwText(language, "${rows.size} réservation(s) · $tickets billet(s)", "${rows.size} booking(s) · $tickets ticket(s)", "Ba réservation ${rows.size} · batike $tickets"),
        fontWeight = FontWeight.SemiBold,
    )
}

/** A booking of the list: its event, quantity, the amount expected and its status. */
@Composable
internal fun OrganizerBookingsCard(
    language: String,
    booking: FenletixBooking,
    event: FenletixEvent,
    item: Pair<FenletixBooking, FenletixEvent>,
    selected: MutableState<Pair<FenletixBooking, FenletixEvent>?>,
) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(event.title, fontWeight = FontWeight.Bold)
        Text(mwText(language, "${booking.quantity} billet(s)", "${booking.quantity} ticket(s)", "Batike ${booking.quantity}"), fontSize = 13.sp)
        OrganizerBookingAmountSection(language, booking, event)
    }
}

/** The booking's details: who booked what, when, and the organizer's note. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun OrganizerBookingDetailSheet(language: String, booking: FenletixBooking, event: FenletixEvent, onDismiss: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, bottom = 32.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(event.title, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            OrganizerBookingIdentitySection(booking, event)
            Text(mwText(language, "${booking.quantity} billet(s)", "${booking.quantity} ticket(s)", "Batike ${booking.quantity}"))
            // createdAt is inserted exactly as stored. No date formatting is applied here.
            Text(mwText(language, "Réservé le ${booking.createdAt}", "Booked on ${booking.createdAt}", "Esalemi na ${booking.createdAt}"), fontSize = 13.sp)
            // The note line is shown only when the note is non-null and not blank, so an empty or
            // whitespace-only note is hidden.
            booking.organizerNote?.takeIf { it.isNotBlank() }?.let { Text(it, fontSize = 13.sp) }
        }
    }
}
