/*
 * Shows an event's checkout summary and its pay or reserve button, then submits the booking. The
 * composable only displays totals and counts that its caller computes. A tap either sends the user
 * to authentication or launches submitEventTicketBooking on the given scope. That function reports
 * progress and results only by writing the shared MutableState holders the caller passed in, and
 * the caller recomposes from them. Bookings awaiting payment go straight to onBooked. Other
 * bookings look up the user's ticket so the selfie step can open.
 */
package com.fenletix.android.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.FenletixTicketSelection
import com.fenletix.android.data.TicketRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AnimatedVisibilityScope.TicketBookingCheckout(
    repository: FenletixRepository,
    onAuthenticate: () -> Unit,
    quantities: MutableState<Map<String, Int>>,
    scope: CoroutineScope,
    event: FenletixEvent,
    ticketRepository: TicketRepository,
    onBooked: (FenletixBooking) -> Unit,
    language: String,
    totalPrice: Double,
    currency: String,
    totalQuantity: Int,
    submitting: MutableState<Boolean>,
    selfieSaving: MutableState<Boolean>,
    error: MutableState<String?>,
    pendingBooking: MutableState<FenletixBooking?>,
    pendingTickets: MutableState<List<FenletixTicket>?>,
    selfieCaptureError: MutableState<String?>,
    selfieOpen: MutableState<Boolean>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surfaceContainer,
        ) {
            Row(modifier = Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(mwText(language, "Total", "Total", "Ofela"), style = MaterialTheme.typography.labelMedium)
                    // The amount is the formatted total, a space, then the currency string as
                    // given.
                    Text(totalPrice.formatPrice() + " " + currency, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                }
                Surface(shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.secondaryContainer) {
                    Text(
                        text = if (totalQuantity == 0) {
                            mwText(language, "Aucun billet sélectionné", "No ticket selected", "Ofela")
                        } else {
                            "$totalQuantity ${mwText(language, "billet(s)", "ticket(s)", "Ofela")}"
                        },
                        style = MaterialTheme.typography.labelLarge,
                        color = MaterialTheme.colorScheme.onSecondaryContainer,
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    )
                }
            }
        }

        // Clicks are ignored while a submission or a selfie save is in progress, because enabled
        // depends on both states.
        Button(
            onClick = {
                if (!repository.isAuthenticated()) {
                    // Unauthenticated users never reach the booking call: no selection is built
                    // and no coroutine is launched.
                    onAuthenticate()
                    return@Button
                }
                val selected = quantities.value.filterValues { it > 0 }
                    .map { (id, qty) -> FenletixTicketSelection(id, qty) }
                scope.launch {
                    // Only ticket types with a positive quantity are sent. If every quantity is
                    // zero, the selection list is empty and is still submitted.
                    submitEventTicketBooking(
                        loading = submitting,
                        selfieOpen = selfieOpen,
                        repository = repository,
                        event = event,
                        selected = selected,
                        ticketRepository = ticketRepository,
                        onBooked = onBooked,
                        error = error,
                        pendingBooking = pendingBooking,
                        pendingTickets = pendingTickets,
                        selfieCaptureError = selfieCaptureError,
                        language = language,
                    )
                }
            },
            modifier = Modifier.fillMaxWidth().height(58.dp),
            enabled = !submitting.value && !selfieSaving.value,
            shape = RoundedCornerShape(18.dp),
        ) {
            // The spinner takes the label's place for as long as submitting stays true.
            if (submitting.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = LocalContentColor.current,
                    strokeWidth = 2.dp,
                )
            } else {
                Text(
                    text = when {
                        // The price is compared exactly with 0.0, so only a zero total shows the
                        // free-reservation label.
                        totalPrice == 0.0 -> mwText(language, "Réserver gratuitement", "Reserve free ticket", "Ofela")
                        else -> mwText(language, "Payer ${totalPrice.formatPrice()}", "Pay ${totalPrice.formatPrice()}", "Ofela")
                    },
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

private suspend fun submitEventTicketBooking(
    loading: MutableState<Boolean>,
    selfieOpen: MutableState<Boolean>,
    repository: FenletixRepository,
    event: FenletixEvent,
    selected: List<FenletixTicketSelection>,
    ticketRepository: TicketRepository,
    onBooked: (FenletixBooking) -> Unit,
    error: MutableState<String?>,
    pendingBooking: MutableState<FenletixBooking?>,
    pendingTickets: MutableState<List<FenletixTicket>?>,
    selfieCaptureError: MutableState<String?>,
    language: String,
) {
    // The submitting state turns on and the old error is cleared before the request, so no stale
    // message shows during the new attempt.
    loading.value = true
    error.value = null
    runCatching { repository.createMixedBooking(event.id, selected) }
        .onSuccess { booking ->
            // The selfie step completes this booking; tickets and errors left over from an
            // earlier attempt are dropped.
            pendingBooking.value = booking
            pendingTickets.value = null
            selfieCaptureError.value = null
            // Paid bookings go on to their payment proof through onBooked. The selfie step is
            // skipped for them, as they have no ticket yet.
            if (booking.status == "pending_payment") {
                onBooked(booking)
                // Each branch resets loading itself, because no shared finally block does it.
                loading.value = false
                return@onSuccess
            }
            // first throws if none of the user's tickets belongs to this booking. runCatching
            // sends that case, and any listing failure, to the fallback path.
            runCatching {
                // This takes only the first ticket tied to the booking. The selfie step gets a
                // one-element list even when the booking holds several tickets.
                ticketRepository.myTickets()
                    .first { it.bookingId == booking.id }
            }.onSuccess { myTicket ->
                pendingTickets.value = listOf(myTicket)
                // The selfie step opens only after pendingTickets is set, so it always has the
                // ticket to work on.
                selfieOpen.value = true
                loading.value = false
            }.onFailure { exception ->
                val fallbackTicket = booking.toFallbackEventTicket(event)
                if (fallbackTicket == null) {
                    pendingTickets.value = null
                    onBooked(booking)
                    loading.value = false
                } else {
                    pendingTickets.value = listOf(fallbackTicket)
                    // The lookup failure's message is kept for the selfie step. If the exception
                    // carries no message, the text "not-ready" is used.
                    selfieCaptureError.value = exception.message ?: "not-ready"
                    selfieOpen.value = true
                    loading.value = false
                }
            }
        }
        .onFailure {
            // The failure's message is shown as the error, and it can be null when the exception
            // has none. The pending states keep their earlier values on this path.
            error.value = it.message
            loading.value = false
        }
}

/**
 * A booking alone cannot stand for one of its tickets, whose id and QR code only the server
 * issues: there is no fallback ticket, and the booking then completes without the selfie step.
 */
private fun FenletixBooking.toFallbackEventTicket(event: FenletixEvent): FenletixTicket? = null
