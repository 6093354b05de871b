/*
 * Sends negative feedback for one message of the current conversation, using a coroutine launched
 * in the given scope.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.AssistantRepository
import com.fenletix.android.data.FenletixAIChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ThumbsDownFeedbackAction(
        private val scope: CoroutineScope,
        private val conversationId: MutableState<String?>,
        private val repository: AssistantRepository,
        private val msg: FenletixAIChatMessage
) : () -> Unit {
    override fun invoke() {
        // The conversation id is read when the coroutine runs, and nothing is sent if it is null.
        // Passing false is what separates this from the thumbs-up rating.
        scope.launch {conversationId.value?.let{repository.feedback(it,msg.id,false)}}
    }
}
