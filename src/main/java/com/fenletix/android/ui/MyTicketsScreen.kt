/*
 * Shows the signed-in user's tickets as a scrolling wallet of pass cards, or a sign-in prompt when
 * signed out. MyTicketsScreen keeps tickets, an event map, a loading flag and an error message in
 * remembered state. refresh fills that state from TicketRepository in a coroutine, loading the
 * tickets first and then their events, and the list items read the state back. TicketPass turns
 * one ticket and its optional event into a card, falling back to ticket data or placeholder text
 * wherever event details are missing, and dateText formats the timestamps. Each visible string
 * here goes through mwText with a French, an English and a third text, in that order.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.TicketRepository
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Wallet palette: the page background, the fill for cards and icon tiles, and the grey for
 * secondary text and icons.
 */
private val WalletBackground = Color(0xFFF8F8FA)
private val WalletCard = Color(0xFFF1F1F4)
private val WalletMuted = Color(0xFF8E8E93)

/**
 * Signed-in wallet of the user's tickets. The list loads on entry and reloads whenever
 * `authenticated` changes. A tap opens the ticket with its event, or with none when the event's
 * details did not load.
 */
@Composable
fun MyTicketsScreen(language: String, authenticated: Boolean, onAuthenticate: () -> Unit, onOpenTicket: (FenletixTicket, FenletixEvent?) -> Unit = { _, _ -> }) {
    // Remembered without keys, so one repository and the loaded state survive recomposition and
    // are dropped only when the screen leaves composition.
    val repository = remember { TicketRepository() }
    // The load runs in this composition-bound scope rather than in the LaunchedEffect's own scope.
    // A change of `authenticated` therefore starts a new load without cancelling one already
    // running, and both end only when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val tickets = remember { mutableStateOf(emptyList<FenletixTicket>()) }
    val events = remember { mutableStateOf(emptyMap<String, FenletixEvent>()) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Runs on first composition and again on each change of `authenticated`. refresh does nothing
    // when signed out, so state from an earlier load stays in memory while the signed-out view
    // hides it.
    LaunchedEffect(authenticated) { refresh(authenticated, scope, loading, error, repository, tickets, events) }
    Box(Modifier.fillMaxSize().background(WalletBackground)) {
        // The full-screen spinner shows only while loading with an empty list. A reload with
        // tickets already present keeps the list on screen, and the header's button shows the
        // progress instead.
        if (!authenticated) WalletSignedOut(language, onAuthenticate)
        else if (loading.value && tickets.value.isEmpty()) Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } else LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(start = 22.dp, top = 24.dp, end = 22.dp, bottom = 42.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            item { WalletHeaderItem(language, authenticated, scope, repository, loading, error, tickets, events)(this) }
            // The error message is shown only here. A failed reload that leaves earlier tickets in
            // place therefore shows the old list with no error text.
            if (tickets.value.isEmpty()) item { WalletEmptyItem(language, error)(this) }
            else items(tickets.value.size, key = TicketKey({ it.id }, tickets.value), contentType = TicketContentType({ null }, tickets.value)) { TicketItem(tickets.value, language, onOpenTicket, events)(this, it) }
        }
    }
}

/**
 * Launches the load on `scope` and returns at once. The error is cleared at the start. `loading`
 * is reset after both success and failure, because runCatching catches whatever myTickets throws.
 * On failure the previous tickets and events are kept, and the exception message, which can be
 * null, becomes the error.
 */
internal fun refresh(
    authenticated: Boolean,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    repository: TicketRepository,
    tickets: MutableState<List<FenletixTicket>>,
    events: MutableState<Map<String, FenletixEvent>>,
) {
    if (!authenticated) return
    scope.launch {
        loading.value = true
        error.value = null
        runCatching { repository.myTickets() }
            .onSuccess {
                tickets.value = it
                // A failed event lookup doesn't fail the load. The tickets still show, titled
                // "Event unavailable", and open without their event, because `events` ends up empty.
                events.value = runCatching { repository.eventsFor(it) }.getOrDefault(emptyMap())
            }
            .onFailure { error.value = it.message }
        // Reached on both paths, so the refresh button is enabled again after any outcome.
        loading.value = false
    }
}

/**
 * Title row with a refresh button. While `loading` is true the button is disabled and shows a
 * small spinner, so a second refresh cannot be started from here during a load.
 */
@Composable
internal fun WalletHeader(language: String, loading: Boolean, onRefresh: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Surface(shape = RoundedCornerShape(14.dp), color = Color.White, content = { Icon(Icons.Default.ConfirmationNumber, null, Modifier.padding(10.dp).size(22.dp), tint = Color.Black) }); Spacer(Modifier.width(13.dp))
        Column(Modifier.weight(1f)) { Text(mwText(language, "Mes billets", "My tickets", "Batike na ngai"), color = Color.Black, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold); Text(mwText(language, "Tes billets Fenletix au même endroit.", "Your Fenletix tickets in one place.", "Batike na yo ya Fenletix esika moko."), color = WalletMuted, style = MaterialTheme.typography.bodyLarge) }
        IconButton(onClick = onRefresh, enabled = !loading) { if (loading) CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp) else Icon(Icons.Default.Refresh, null, tint = Color.Black) }
    }
}

/**
 * Shown instead of the list when not authenticated. The button only calls `onAuthenticate`; the
 * load starts when `authenticated` later changes and the LaunchedEffect in MyTicketsScreen fires.
 */
@Composable
private fun WalletSignedOut(language: String, onAuthenticate: () -> Unit) {
    Column(Modifier.fillMaxSize().padding(28.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
        Surface(shape = RoundedCornerShape(24.dp), color = WalletCard, content = { Icon(Icons.Default.AccountCircle, null, Modifier.padding(22.dp).size(42.dp), tint = WalletMuted) })
        Spacer(Modifier.height(18.dp)); Text(mwText(language, "Tes billets t’attendent", "Your tickets are waiting", "Batike na yo ezali kozela"), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp)); Text(mwText(language, "Connecte-toi pour retrouver tes billets Fenletix.", "Sign in to access your Fenletix tickets.", "Kota mpo na komona batike na yo ya Fenletix."), color = WalletMuted)
        Spacer(Modifier.height(20.dp)); Button(onClick = onAuthenticate, modifier = Modifier.fillMaxWidth()) { Text(mwText(language, "Se connecter", "Sign in", "Kota")) }
    }
}

/**
 * A non-null `error` replaces the "No tickets yet" text. A failed load whose exception has a null
 * message therefore reads as an empty wallet.
 */
@Composable
internal fun WalletEmpty(language: String, error: String?) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(28.dp), color = WalletCard) { Column(Modifier.padding(horizontal = 24.dp, vertical = 42.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Default.ConfirmationNumber, null, Modifier.size(42.dp), tint = WalletMuted); Spacer(Modifier.height(14.dp)); Text(error ?: mwText(language, "Aucun billet pour le moment", "No tickets yet", "Tike ezali naino te"), fontWeight = FontWeight.SemiBold)
    } }
}

/**
 * Builds one card from a ticket and its event, which may be null. Each event field has a fallback:
 * the title becomes "Event unavailable", the date comes from the ticket's issuedAt instead of the
 * event's startsAt, and the place shows "—". The whole card is one click target that calls
 * `onClick`.
 */
@Composable
internal fun TicketPass(language: String, ticket: FenletixTicket, event: FenletixEvent?, onClick: () -> Unit) {
    Surface(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(28.dp), color = WalletCard, tonalElevation = 0.dp) {
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(15.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                Surface(shape = RoundedCornerShape(14.dp), color = Color.White, content = { Icon(Icons.Default.ConfirmationNumber, null, Modifier.padding(10.dp).size(22.dp), tint = Color.Black) }); Spacer(Modifier.width(13.dp))
                // The ticket type line is left out when the name is null or blank.
                Column(Modifier.weight(1f)) { Text(event?.title ?: mwText(language, "Événement indisponible", "Event unavailable", "Événement ezali te"), color = Color.Black, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge, maxLines = 2); Text(mwText(language, "Billet", "Ticket", "Tike") + " #" + ticket.shortIdentifier, color = WalletMuted, fontFamily = FontFamily.Monospace); ticket.ticketTypeName?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.Black, fontWeight = FontWeight.SemiBold) } }
                Spacer(Modifier.width(8.dp)); TicketStatusBadge(language, ticket.status)
            }
            HorizontalDivider(color = Color.Black.copy(alpha = 0.08f))
            // Venue and city are joined with a bullet, skipping nulls. Venue "Hall A" with no city
            // gives "Hall A". No event at all gives an empty string, which ifBlank turns into "—".
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) { Info(Icons.Default.CalendarMonth, event?.startsAt?.let(::dateText) ?: dateText(ticket.issuedAt), Modifier.weight(1f)); Spacer(Modifier.width(12.dp)); Info(Icons.Default.LocationOn, listOfNotNull(event?.venueName, event?.city).joinToString(" • ").ifBlank { "—" }, Modifier.weight(1f)) }
            Row(verticalAlignment = Alignment.CenterVertically) { Text(mwText(language, "Toucher pour ouvrir le billet", "Tap to open ticket", "Finá mpo na kofungola tike"), Modifier.weight(1f), color = WalletMuted, style = MaterialTheme.typography.labelLarge); Icon(Icons.Default.ArrowForward, null, Modifier.size(18.dp), tint = WalletMuted) }
        }
    }
}

/**
 * Icon and text pair for the detail row; text longer than two lines is cut.
 */
@Composable private fun Info(icon: ImageVector, text: String, modifier: Modifier = Modifier) { Row(modifier, verticalAlignment = Alignment.CenterVertically) { Icon(icon, null, Modifier.size(18.dp), tint = WalletMuted); Spacer(Modifier.width(6.dp)); Text(text, color = Color.DarkGray, style = MaterialTheme.typography.bodyMedium, maxLines = 2) } }
/**
 * Only "valid" and "used" get their own labels; null and any other value, such as "pending", show
 * as Cancelled. The Triple is unpacked in English, French, third order but passed to mwText as
 * French, English, third, matching the other calls.
 */
@Composable private fun TicketStatusBadge(language: String, status: String?) { val (en, fr, ln) = when (status) { "valid" -> Triple("Valid", "Valide", "Malamu"); "used" -> Triple("Used", "Utilisé", "Esalelami"); else -> Triple("Cancelled", "Annulé", "E annulé") }; Surface(shape = RoundedCornerShape(12.dp), color = Color.White, border = BorderStroke(1.dp, Color.Black.copy(alpha=.18f))) { Text(mwText(language, fr, en, ln), Modifier.padding(horizontal=12.dp, vertical=7.dp), color = Color.Black, style=MaterialTheme.typography.labelLarge, fontWeight=FontWeight.Medium) } }
/**
 * Parses an ISO-8601 timestamp with an offset and formats it as a medium date and short time in
 * the device's default locale, not the screen's `language`. The time stays in the string's own
 * offset rather than the device zone. Any string that fails to parse, such as one without an
 * offset, is returned unchanged.
 */
internal fun dateText(raw: String): String = runCatching { OffsetDateTime.parse(raw).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)) }.getOrDefault(raw)
