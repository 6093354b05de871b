package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.TicketSecurityRepository
import kotlinx.coroutines.CoroutineScope

// Forwards the bytes produced by the security step, together with the captured booking state, to handleSecurityBytes.
class TicketSecurityResultLambda(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>,
    val repository: TicketSecurityRepository,
    val callback: Function1<*, *>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
) : (ByteArray) -> Any? {

    override fun invoke(bytes: ByteArray): Any? {
        // Arguments go in constructor order with the bytes last; every state is MutableState<*>,
        // so a reordering still compiles but mixes the states up.
        return handleSecurityBytes(scope, firstState, secondState, thirdState, fourthState, repository, callback, fifthState, sixthState, bytes)
    }
}
