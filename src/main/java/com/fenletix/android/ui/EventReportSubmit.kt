package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.core.mwText
import com.fenletix.android.data.EventReportRepository
import com.fenletix.android.data.FenletixEvent

/**
 * Press the Report CTA: submit the report, close the sheet only on success.
 * Only a generic, locale-translated error is surfaced on failure — never the
 * raw exception.
 */
internal suspend fun submitEventReport(
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    repository: EventReportRepository,
    event: FenletixEvent,
    reason: ReportReason,
    sourceSection: String?,
    recommendationRequestId: String?,
    algorithmVersion: String?,
    details: MutableState<String>,
    onSubmitted: () -> Unit,
    language: String,
) {
    // Setting busy and clearing any earlier error before the call means a retry never shows the
    // old message while the new attempt is running.
    busy.value = true; error.value = null
    // runCatching turns an exception from submit into a failure result, so it is handled below
    // instead of reaching the caller.
    runCatching {
        repository.submit(
            eventId = event.id,
            reason = reason.value,
            details = details.value,
            sourceSection = sourceSection,
            recommendationRequestId = recommendationRequestId,
            algorithmVersion = algorithmVersion,
        )
    }.onSuccess {
        // The callback runs only when submit returns normally, so a failed attempt leaves the
        // caller's state as it was.
        onSubmitted()
    }.onFailure {
        // The caught exception is dropped, and only this fixed text is shown, in the wording
        // mwText picks for the language.
        error.value = mwText(
            language = language,
            fr = "Impossible d’envoyer le signalement pour le moment. Réessaie dans quelques instants.",
            en = "Unable to send the report right now. Please try again in a moment.",
            ln = "Tokoki te kotinda signalement sikoyo. Meka lisusu mwa moke.",
        )
    }
    // Because failures from submit are absorbed above, a failing submit does not skip this reset.
    busy.value = false
}
