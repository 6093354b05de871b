/*
 * Sends the draft reply for one support case as a suspending action. It posts the trimmed text
 * with any pending media through the repository, then clears the draft and reloads the
 * conversation on success, or sets a localized error on failure. The sending flag is raised at the
 * start and lowered at the end.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixPendingSupportMedia
import com.fenletix.android.data.FenletixSupportAttachment
import com.fenletix.android.data.FenletixSupportCase
import com.fenletix.android.data.FenletixSupportMessage
import com.fenletix.android.data.SupportRepository
import kotlinx.coroutines.CoroutineScope

internal class SupportConversationSend(
    private val sending: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val body: MutableState<String>,
    private val repository: SupportRepository,
    private val supportCase: FenletixSupportCase,
    private val language: String,
    private val pending: MutableState<List<FenletixPendingSupportMedia>>,
    private val loading: MutableState<Boolean>,
    private val messages: MutableState<List<FenletixSupportMessage>>,
    private val attachments: MutableState<List<FenletixSupportAttachment>>,
    private val signedUrls: MutableState<Map<String, String>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        sending.value = true
        error.value = null
        val trimmed = body.value.trim()
        // runCatching holds any exception from sendMessage, so a failed send still reaches the
        // line that resets sending.
        val outcome = runCatching {
            // An empty or whitespace-only draft is sent with the localized attachment label as its
            // text, for example "Attachment" in English.
            val text = if (trimmed.isEmpty()) mwText(language, "Pièce jointe", "Attachment", "Fichier") else trimmed
            repository.sendMessage(supportCase.id, text, pending.value)
        }
        if (outcome.isSuccess) {
            // The draft and pending media are cleared only after a successful send, so a failed
            // send keeps them for another try.
            body.value = ""
            pending.value = emptyList<FenletixPendingSupportMedia>()
            reloadConversation(loading, repository, supportCase, messages, attachments, signedUrls)
        }
        if (outcome.isFailure) {
            error.value = mwText(
                language,
                "Impossible d’envoyer le message.",
                "Unable to send message.",
                "Message ekoki kotindama te.",
            )
        }
        sending.value = false
    }
}
