/*
 * Suspending job that approves one payment proof through the repository and updates the screen's
 * shared state around the call. The reviewing flag is raised for the duration of the call. On
 * success it posts a message with the ticket count, clears the approval target and reloads the
 * review list. On failure it stores the error message and also clears the target.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.core.mwText

import com.fenletix.android.data.FenletixOrganizerPaymentReview
import com.fenletix.android.data.FenletixRepository
import kotlin.coroutines.cancellation.CancellationException

internal class ApprovePaymentJob(
    private val reviewing: MutableState<Boolean>,
    private val repository: FenletixRepository,
    private val review: FenletixOrganizerPaymentReview,
    private val language: String,
    private val resultMessage: MutableState<String?>,
    private val approveTarget: MutableState<FenletixOrganizerPaymentReview?>,
    private val loading: MutableState<Boolean>,
    private val reviews: MutableState<List<FenletixOrganizerPaymentReview>>,
    private val error: MutableState<String?>,
) {
    suspend operator fun invoke() {
        // Set before the repository call so the UI can show that an approval is in progress.
        reviewing.value = true
        // A cancelled approval is no failure: its CancellationException is thrown on, and the
        // screen's state goes with its scope.
        runCatching { repository.approvePaymentProof(review.proof.id) }.onSuccess { approval ->
            resultMessage.value = mwText(
                language,
                "${approval.ticketCount} billet(s) ont été générés automatiquement.",
                "${approval.ticketCount} ticket(s) were generated automatically.",
                "Batik\u025b ${approval.ticketCount} esalemi automatiquement.",
            )
            approveTarget.value = null
            // Fetches the reviews again through reload, which uses the shared loading, reviews and
            // error states.
            reload(loading, repository, reviews, error)
        }.onFailure {
            if (it is CancellationException) throw it
            error.value = it.message
            approveTarget.value = null
        }
        // Reached after either outcome, but not after a cancellation, which is rethrown above.
        reviewing.value = false
    }
}
