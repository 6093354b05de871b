/*
 * Builds a suspend block that submits a new support case through the repository and reports the
 * outcome through shared state. The caller launches it in a coroutine scope. The state holders are
 * read only when the block runs, not when it is built. The sending flag is cleared after either
 * outcome.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixPendingSupportMedia
import com.fenletix.android.data.SupportRepository
import kotlinx.coroutines.CoroutineScope

// Sends a new support case; calls onDone on success, otherwise shows an error message.
internal fun NewSupportCaseSender(
    sending: MutableState<Boolean>,
    error: MutableState<String?>,
    repository: SupportRepository,
    category: MutableState<String>,
    subject: MutableState<String>,
    message: MutableState<String>,
    media: MutableState<List<FenletixPendingSupportMedia>>,
    onDone: () -> Unit,
    language: String,
): suspend CoroutineScope.() -> Unit = {
    sending.value = true
    error.value = null
    val createdCase = runCatching {
        // A category that is blank after trimming falls back to "general", so "  " becomes
        // "general". Subject and message are trimmed but may end up empty.
        repository.createCase(category = category.value.trim().ifBlank { "general" }, subject = subject.value.trim(), message = message.value.trim(), media = media.value)
    }
    createdCase.onSuccess {
        // onDone runs before sending is reset to false.
        onDone()
    }
    createdCase.onFailure {
        // The exception itself is not kept; only this localized text, picked by language, reaches
        // the user.
        error.value = mwText(language = language, fr = "Impossible d’envoyer la demande.", en = "Unable to send request.", ln = "Tokoki te kotinda demande.")
    }
    sending.value = false
}
