/*
 * Asks the repository to hand the current conversation to a person. The shared escalating flag and
 * error text are updated around that request so the UI can show progress and failures.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.AssistantRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EscalateToHumanAction(
        private val scope: CoroutineScope,
        private val conversationId: MutableState<String?>,
        private val escalating: MutableState<Boolean>,
        private val error: MutableState<String?>,
        private val repository: AssistantRepository,
        private val onHumanSupport: () -> Unit,
        private val language: String
) : () -> Unit {
    override fun invoke() {
            // The conversation id is read when the coroutine runs; nothing happens without one.
            scope.launch{val cid=conversationId.value?:return@launch
                // Sets the busy flag and clears any earlier error before the call, so the screen
                // shows a fresh attempt.
                escalating.value=true;error.value=null
                // Any exception from escalate becomes a localized friendly message. onHumanSupport
                // runs only when escalate returns normally.
                runCatching{repository.escalate(cid)}
                    .onSuccess{onHumanSupport()}
                    .onFailure{error.value=friendlyError(language)}
                // Because runCatching stops exceptions from skipping this line, the flag is reset
                // after both success and failure.
                escalating.value=false}
    }
}
