/*
 * Runs the ticket booking flow of one event in a bottom sheet. It loads the event's ticket types,
 * lets the user set a count per type, shows TicketBookingCheckout below the list, and then may
 * open a selfie step on top. All flow state lives in MutableState holders created here and passed
 * by reference to the row, checkout and selfie helpers, so every helper reads and writes the same
 * values. Ticket types, quantities and the loading flag are keyed to the event id and start over
 * for a new event, while the booking, selfie and error holders are not. Selfie bytes go through
 * TicketSelfieSubmit to handleSecurityBytes, which runs captureSelfie in this sheet's coroutine
 * scope.
 */
package com.fenletix.android.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Card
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixEventTicketType
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.TicketRepository
import com.fenletix.android.data.TicketSecurityRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Whole amounts without decimals ("20"), others with two ("12.50"), in the device's locale. */
internal fun Double.formatPrice(): String = if (this % 1.0 == 0.0) toLong().toString() else "%.2f".format(this)

/**
 * Books tickets of the event's active types: a quantity per type, then the booking. A confirmed
 * booking goes on to the selfie that secures its ticket; one that needs payment goes to onBooked
 * at once, for the payment proof.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TicketBookingSheet(
    language: String,
    event: FenletixEvent,
    repository: FenletixRepository,
    onAuthenticate: () -> Unit,
    onBooked: (FenletixBooking) -> Unit,
    onDismiss: () -> Unit,
) {
    // Coroutines launched in this scope, such as the selfie upload, are cancelled when the sheet
    // leaves composition.
    val scope = rememberCoroutineScope()
    val ticketRepository = remember { TicketRepository() }
    val securityRepository = remember { TicketSecurityRepository() }
    val ticketTypes = remember(event.id) { mutableStateOf<List<FenletixEventTicketType>>(emptyList()) }
    // Maps a ticket type id to its count. An id with no entry counts as zero, and an entry can
    // stay at zero after a decrement.
    val quantities = remember(event.id) { mutableStateOf<Map<String, Int>>(emptyMap()) }
    var loading by remember(event.id) { mutableStateOf(true) }
    val submitting = remember { mutableStateOf(false) }
    val selfieSaving = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val pendingBooking = remember { mutableStateOf<FenletixBooking?>(null) }
    val pendingTickets = remember { mutableStateOf<List<FenletixTicket>?>(null) }
    val selfieCaptureError = remember { mutableStateOf<String?>(null) }
    val selfieOpen = remember { mutableStateOf(false) }

    // Runs once per event id. On failure the list stays empty, so the checkout stays hidden and
    // only the error text shows. loading is cleared in either case.
    LaunchedEffect(event.id) {
        runCatching { repository.eventTicketTypes(event.id) }
            .onSuccess { ticketTypes.value = it }
            .onFailure { error.value = it.message }
        loading = false
    }
    // Derived again on every recomposition from the current map. For example, a type at 12.5 with
    // 2 tickets and a type at 20 with 1 give totalQuantity 3 and totalPrice 45.0.
    val totalQuantity = quantities.value.values.sum()
    val totalPrice = ticketTypes.value.sumOf { it.price * (quantities.value[it.id] ?: 0) }
    // The first type's currency labels the whole total. With no types the event's currency is
    // used, or an empty string.
    val currency = ticketTypes.value.firstOrNull()?.currency ?: event.currency.orEmpty()

    // The sheet stays open while a booking or a selfie is being sent.
    ModalBottomSheet(onDismissRequest = { if (!submitting.value && !selfieSaving.value) onDismiss() }) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp).padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(mwText(language, "Billets", "Tickets", "Batike"), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(event.title, color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (loading) {
                LinearProgressIndicator(Modifier.fillMaxWidth())
            } else {
                // The list takes the room the total and the button leave, and scrolls.
                LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The helper is called with this LazyListScope as its argument, so the items
                    // it adds go into this list.
                    BookingListContent(ticketTypes, language, quantities, totalQuantity, error)(this)
                }
            }
            error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The checkout gets the same booking, selfie and error holders as the selfie step
            // below. Whatever it stores in pendingBooking, pendingTickets and selfieOpen is what
            // that step reads.
            AnimatedVisibility(visible = ticketTypes.value.isNotEmpty()) {
                TicketBookingCheckout(
                    repository, onAuthenticate, quantities, scope, event, ticketRepository, onBooked, language,
                    totalPrice, currency, totalQuantity, submitting, selfieSaving, error, pendingBooking, pendingTickets,
                    selfieCaptureError, selfieOpen,
                )
            }
        }
    }

    // Drawn outside the booking sheet, so the selfie sheet opens as a second sheet on top while
    // the booking sheet stays composed.
    if (selfieOpen.value) {
        TicketSelfieCapture(
            language = language,
            loading = selfieSaving.value,
            error = selfieCaptureError.value,
            onSubmit = TicketSelfieSubmit(
                scope, selfieSaving, selfieCaptureError, error, pendingTickets, securityRepository, onBooked, selfieOpen, pendingBooking,
            )::invoke,
            onErrorChange = { selfieCaptureError.value = it },
            onDismiss = {
                // The booking is made: skipping the selfie still completes it (the wallet asks again).
                if (!selfieSaving.value) {
                    selfieOpen.value = false
                    // With no pending booking nothing is reported, and only the selfie step
                    // closes.
                    pendingBooking.value?.let(onBooked)
                }
            },
        )
    }
}

/** The rows of the ticket types, or a card when the event has none. */
internal fun bookingListContent(
    ticketTypes: MutableState<List<FenletixEventTicketType>>,
    language: String,
    quantities: MutableState<Map<String, Int>>,
    totalQuantity: Int,
    error: MutableState<String?>,
    listScope: LazyListScope,
) {
    // Read once, so the key and content-type lookups below index the same list that the rows draw.
    val items = ticketTypes.value
    if (items.isEmpty()) {
        // Exactly one item is added for an empty list, and the return keeps the row code from
        // running.
        listScope.item { Card(Modifier.fillMaxWidth()) { NoTicketTypesContent(language)(this) } }
        return
    }
    // One row renderer serves every index. It holds the totalQuantity of this call, so the add
    // buttons use the total from the latest composition.
    val row = TicketTypeItem(items, language, quantities, totalQuantity, error)
    // Keys are ticket type ids, so they must be unique within the list, because Compose rejects
    // duplicate keys in one lazy list. Stable keys also keep each row's state with its type when
    // the list changes order.
    listScope.items(
        count = items.size,
        key = TicketTypeKey({ (it as FenletixEventTicketType).id }, items),
        contentType = TicketTypeContentType(NullTicketTypeContentType, items),
    ) { index -> row(this, index) }
}

/** Sends the selfie taken after a booking to its tickets, in the sheet's scope. */
internal fun handleSecurityBytes(
    scope: CoroutineScope,
    selfieSaving: MutableState<Boolean>,
    selfieCaptureError: MutableState<String?>,
    error: MutableState<String?>,
    pendingTickets: MutableState<List<FenletixTicket>?>,
    repository: TicketSecurityRepository,
    onBooked: (FenletixBooking) -> Unit,
    selfieOpen: MutableState<Boolean>,
    pendingBooking: MutableState<FenletixBooking?>,
    bytes: ByteArray,
): Job = scope.launch {
    // The returned Job belongs to this upload. The arguments follow captureSelfie's own order, in
    // which the bytes come before onBooked.
    captureSelfie(selfieSaving, selfieCaptureError, error, pendingTickets, repository, bytes, onBooked, selfieOpen, pendingBooking)
}
