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
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
    var rows by remember { mutableStateOf<List<Pair<FenletixBooking, FenletixEvent>>>(emptyList()) }
    // Starts true so the first frame shows progress rather than the empty-list message.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf(false) }
    var selected by remember { mutableStateOf<Pair<FenletixBooking, FenletixEvent>?>(null) }

    // Keyed on Unit, so the load runs once each time this screen enters composition, not on
    // recomposition; leaving and returning reloads and resets all remembered state.
    LaunchedEffect(Unit) {
        loading = true
        runCatching { repository.organizerBookings() }
            .onSuccess { rows = it; error = false }
            .onFailure { error = true }
        loading = false
    }

    Column(Modifier.fillMaxSize().padding(20.dp)) {
        Text(mwText(language, "Réservations reçues", "Received bookings", "Ba réservations oyo ozwi"), fontSize = 29.sp, fontWeight = FontWeight.Bold)
        Text(mwText(language, "Réservations pour les événements que tu organises.", "Bookings for events you organize.", "Ba réservations ya ba événement oyo ozali organisateur."), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        Spacer(Modifier.height(18.dp))

        // Branch order matters: loading hides everything, and a failed load shows the error even
        // if rows still holds an earlier result.
        when {
            loading -> LinearProgressIndicator(Modifier.fillMaxWidth())
            error -> Text(mwText(language, "Impossible de charger les réservations.", "Unable to load bookings.", "Tokoki te komona ba réservations."), color = MaterialTheme.colorScheme.error)
            rows.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(mwText(language, "Aucune réservation reçue pour le moment.", "No bookings received yet.", "Réservation moko te naino."), color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                item { OrganizerBookingsHeader(language, rows) }
                // Booking ids must be unique across rows, because LazyColumn rejects duplicate
                // keys.
                items(rows, key = { it.first.id }) { (booking, event) ->
                    OrganizerBookingRow(booking to event, language) { selected = booking to event }
                }
            }
        }
    }

    // Drawn after the Column so the sheet overlays the list; dismissing clears the selection,
    // which closes it.
    selected?.let { (booking, event) ->
        OrganizerBookingDetailSheet(language, repository, booking, event) { selected = null }
    }
}
