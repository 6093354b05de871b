/*
 * Shows the signed-in user's bookings as a scrolling list, with a header holding a refresh button,
 * a sign-in prompt, a spinner, an error line, one card per booking and an empty-state message.
 * MyBookingsScreen owns three pieces of state (the booking and event pairs, the loading flag and
 * the error text) and passes them to refresh, which fills them from repository.myBookings() in a
 * coroutine. A load starts when the screen's sign-in status is first seen or changes, and again
 * when the header's refresh button is tapped. Each list row is chosen from the current values of
 * these states.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixRepository
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun MyBookingsScreen(
    language: String,
    repository: FenletixRepository,
    onAuthenticate: () -> Unit,
) {
    // The load runs in this remembered scope rather than in the LaunchedEffect's own scope, so it
    // lives until the screen leaves composition even if the effect restarts.
    val scope = rememberCoroutineScope()
    val bookings = remember { mutableStateOf<List<Pair<FenletixBooking, FenletixEvent?>>>(emptyList()) }
    // Starts true when signed in, so the first frame shows the spinner instead of the
    // empty-bookings message before the first load begins.
    val loading = remember { mutableStateOf(repository.isAuthenticated()) }
    val error = remember { mutableStateOf<String?>(null) }
    val authenticated = repository.isAuthenticated()

    // Keyed on the sign-in status read during this composition, so it runs once on entry and again
    // whenever a recomposition sees that status change.
    LaunchedEffect(authenticated) { refresh(repository, scope, loading, bookings, error) }
    LazyColumn(contentPadding = PaddingValues(20.dp, 22.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        item { BookingsHeader(repository, scope, language, loading, bookings, error) }
        if (!repository.isAuthenticated()) item { AuthenticatePrompt(onAuthenticate, language) }
        if (loading.value) item { LoadingRow() }
        if (error.value != null) item { BookingsError(language) }
        // Booking ids are the list keys and must be unique, because LazyColumn rejects duplicate
        // keys.
        items(bookings.value, key = { it.first.id }) { (booking, event) -> BookingCard(language, booking, event) }
        // The empty message needs all four conditions, so it never shows next to the spinner, the
        // error line or the sign-in prompt.
        if (repository.isAuthenticated() && !loading.value && error.value == null && bookings.value.isEmpty()) {
            item { EmptyBookings(language) }
        }
    }
}

private fun refresh(
    repository: FenletixRepository,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    bookings: MutableState<List<Pair<FenletixBooking, FenletixEvent?>>>,
    error: MutableState<String?>,
) {
    // Signed-out callers return without changing loading, and the previous user's bookings and
    // error are cleared.
    if (!repository.isAuthenticated()) {
        bookings.value = emptyList()
        error.value = null
        return
    }
    scope.launch {
        loading.value = true
        // On failure the previous bookings are kept, so an old list can show under the error line.
        runCatching { repository.myBookings() }
            .onSuccess { bookings.value = it; error.value = null }
            .onFailure { error.value = it.message ?: "BOOKINGS_LOAD_FAILED" }
        loading.value = false
    }
}

@Composable
private fun BookingCard(language: String, booking: FenletixBooking, event: FenletixEvent?) {
    // Matching is case-insensitive. An unknown status is shown as it stands, without translation:
    // "awaiting_refund" becomes "Awaiting refund".
    val status = when (booking.status.lowercase()) {
        "confirmed" -> mwText(language, "Confirmée", "Confirmed", "Endimami")
        "rejected" -> mwText(language, "Refusée", "Rejected", "Eboyami")
        "pending_payment" -> mwText(language, "Paiement requis", "Payment required", "Paiement esengeli")
        "payment_under_review", "under_review" -> mwText(language, "Paiement en vérification", "Payment under review", "Paiement bazali kotala")
        "cancelled" -> mwText(language, "Annulée", "Cancelled", "E annulé")
        else -> booking.status.replace('_', ' ').replaceFirstChar { it.uppercase() }
    }
    // A null event or startsAt, or a string with no offset, makes parse throw. The result is then
    // null and the date line is left out.
    val date = runCatching {
        // Month names use French abbreviations whatever the selected language is.
        OffsetDateTime.parse(event?.startsAt)
            .format(DateTimeFormatter.ofPattern("d MMM yyyy • HH:mm", Locale.FRENCH))
    }.getOrNull()

    ElevatedCard(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp)) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.ConfirmationNumber, null)
                Spacer(Modifier.width(10.dp))
                // The weight makes the title take the leftover width, which keeps the status chip
                // at the end of the row.
                Text(event?.title ?: mwText(language, "Événement", "Event", "Événement"), fontSize = 19.sp, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                // The empty onClick makes the chip display-only.
                AssistChip(onClick = {}, label = { Text(status) })
            }
            HorizontalDivider()
            date?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            event?.city?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
            // Each call passes three text variants, and mwText chooses among them by language.
            Text(mwText(language, "${booking.quantity} billet(s)", "${booking.quantity} ticket(s)", "Tike ${booking.quantity}"), fontWeight = FontWeight.SemiBold)
            // Whole amounts are shown without decimals
            booking.amountExpected?.let { Text("${if (it % 1.0 == 0.0) it.toInt() else it} ${booking.currency.orEmpty()}", fontWeight = FontWeight.Bold) }
            // Blank notes are treated like a missing note, so no empty line is drawn.
            booking.organizerNote?.takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
}

@Composable
private fun BookingsHeader(
    repository: FenletixRepository,
    scope: CoroutineScope,
    language: String,
    loading: MutableState<Boolean>,
    bookings: MutableState<List<Pair<FenletixBooking, FenletixEvent?>>>,
    error: MutableState<String?>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Fills the row's leftover width, which pushes the refresh button to the end of the row.
        Column(Modifier.weight(1f)) {
            Text(mwText(language, "Mes réservations", "My bookings", "Ba réservation na ngai"), fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Text(mwText(language, "Le statut de chacune de tes demandes.", "The status of each of your requests.", "Statut ya mosenga na yo moko moko."), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Disabled while loading, so a second tap cannot start a load that races the first.
        IconButton(onClick = { refresh(repository, scope, loading, bookings, error) }, enabled = !loading.value) {
            // This label is the icon's content description, which screen readers announce.
            Icon(Icons.Default.Refresh, mwText(language, "Actualiser", "Refresh", "Zongisa sika"))
        }
    }
}

@Composable
private fun AuthenticatePrompt(onAuthenticate: () -> Unit, language: String) {
    ElevatedCard(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp)) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(mwText(language, "Connecte-toi pour voir tes réservations.", "Sign in to see your bookings.", "Kota mpo na komona ba réservation na yo."))
            // The screen only calls onAuthenticate. The next load waits until a recomposition sees
            // isAuthenticated() change.
            Button(onClick = onAuthenticate, modifier = Modifier.fillMaxWidth()) { Text(mwText(language, "Se connecter", "Sign in", "Kota")) }
        }
    }
}

@Composable
private fun LoadingRow() {
    // Centred across the full width so the spinner sits in the middle of the list.
    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
}

@Composable
private fun BookingsError(language: String) {
    // Shows a fixed message, so the stored error text only decides whether this row appears.
    Text(mwText(language, "Impossible de charger tes réservations.", "Your bookings could not be loaded.", "Ba réservation na yo ekoki kobima te."), color = MaterialTheme.colorScheme.error)
}

@Composable
private fun EmptyBookings(language: String) {
    // Reached only after a successful load that returned no bookings.
    Text(mwText(language, "Aucune réservation pour le moment.", "No bookings yet.", "Réservation ezali naino te."), color = MaterialTheme.colorScheme.onSurfaceVariant)
}
