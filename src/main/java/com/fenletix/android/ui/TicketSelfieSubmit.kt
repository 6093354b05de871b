package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.TicketSecurityRepository
import kotlinx.coroutines.CoroutineScope

// Forwards the bytes produced by the security step, together with the captured booking state, to handleSecurityBytes.
class TicketSelfieSubmit(
    val scope: CoroutineScope,
    val selfieSaving: MutableState<Boolean>,
    val selfieCaptureError: MutableState<String?>,
    val error: MutableState<String?>,
    val pendingTickets: MutableState<List<FenletixTicket>?>,
    val repository: TicketSecurityRepository,
    val onBooked: (FenletixBooking) -> Unit,
    val selfieOpen: MutableState<Boolean>,
    val pendingBooking: MutableState<FenletixBooking?>,
) : (ByteArray) -> Any? {

    override fun invoke(bytes: ByteArray): Any? {
        // Arguments go in constructor order with the bytes last; the two String? states (selfie
        // error, then booking error) must not be swapped.
        return handleSecurityBytes(scope, selfieSaving, selfieCaptureError, error, pendingTickets, repository, onBooked, selfieOpen, pendingBooking, bytes)
    }
}
