/*
 * Sends one user message through the repository, with shared Compose state flags tracking
 * progress, then reloads the messages or shows an error.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.AssistantRepository
import com.fenletix.android.data.FenletixAIChatMessage
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.sendAssistantMessage(sending: MutableState<Boolean>, error: MutableState<String?>, input: MutableState<String>, repo: AssistantRepository, text: String, language: String, conversationId: MutableState<String?>, loading: MutableState<Boolean>, messages: MutableState<List<FenletixAIChatMessage>>) {
    // The input is cleared before the send, so a failed send leaves the text box empty.
    sending.value = true; error.value = null; input.value = ""
    // The returned conversation id is stored before reload, so reload uses it.
    runCatching { repo.send(conversationId.value, text, language) }
        .onSuccess { conversationId.value = it.conversationId; reload(loading, error, repo, conversationId, messages, language) }
        .onFailure { error.value = friendlyError(language) }
    // Reached after either outcome, because runCatching keeps the exception from escaping.
    sending.value = false
}
