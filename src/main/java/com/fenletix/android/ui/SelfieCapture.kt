/*
 * Enrolls one captured selfie for each pending ticket not yet enrolled, then closes the selfie
 * step and passes the pending booking to onBooked. The first enrollment failure stops the loop,
 * keeps the pending state and shows its message.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.TicketSecurityRepository

internal suspend fun captureSelfie(
    selfieSaving: MutableState<Boolean>,
    selfieCaptureError: MutableState<String?>,
    error: MutableState<String?>,
    pendingTickets: MutableState<List<FenletixTicket>?>,
    securityRepository: TicketSecurityRepository,
    bytes: ByteArray,
    onBooked: (FenletixBooking) -> Unit,
    selfieOpen: MutableState<Boolean>,
    pendingBooking: MutableState<FenletixBooking?>
) {
    selfieSaving.value = true
    selfieCaptureError.value = null
    error.value = null
    val result = runCatching {
        pendingTickets.value.orEmpty().forEach { ticket ->
            val status = runCatching { securityRepository.status(ticket.id) }.getOrNull()
            if (status?.selfieEnrolled != true) {
                securityRepository.enrollSelfie(ticket.id, bytes)
            }
        }
    }
    if (result.isSuccess) {
        selfieOpen.value = false
        // Read before it is cleared so the booking can still be handed on.
        val booking = pendingBooking.value
        pendingBooking.value = null
        pendingTickets.value = emptyList()
        booking?.let(onBooked)
    }
    // Falls back to a fixed code when the exception has no message.
    result.exceptionOrNull()?.let { selfieCaptureError.value = it.message ?: "SELFIE_CAPTURE_FAILED" }
    selfieSaving.value = false
}
