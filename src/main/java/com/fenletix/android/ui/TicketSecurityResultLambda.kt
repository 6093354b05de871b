package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.TicketSecurityRepository
import kotlinx.coroutines.CoroutineScope

// Forwards the bytes produced by the security step, together with the captured booking state, to handleSecurityBytes.
class TicketSecurityResultLambda(
    val scope: CoroutineScope,
    val firstState: MutableState<Boolean>,
    val secondState: MutableState<String?>,
    val thirdState: MutableState<String?>,
    val fourthState: MutableState<List<FenletixTicket>?>,
    val repository: TicketSecurityRepository,
    val callback: (FenletixBooking) -> Unit,
    val fifthState: MutableState<Boolean>,
    val sixthState: MutableState<FenletixBooking?>,
) : (ByteArray) -> Any? {

    override fun invoke(bytes: ByteArray): Any? {
        // Arguments go in constructor order with the bytes last; the two String? states (selfie
        // error, then booking error) must not be swapped.
        return handleSecurityBytes(scope, firstState, secondState, thirdState, fourthState, repository, callback, fifthState, sixthState, bytes)
    }
}
