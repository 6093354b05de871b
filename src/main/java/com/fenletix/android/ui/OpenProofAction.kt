/*
 * Click handler bound to one payment review that passes the review to openProof, together with the
 * coroutine scope, the repository, the language and the shared proofLoadingId, error and
 * proofViewer states.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState

import com.fenletix.android.data.FenletixOrganizerPaymentReview
import com.fenletix.android.data.FenletixRepository

import kotlinx.coroutines.CoroutineScope

internal class OpenProofAction(
    private val review: FenletixOrganizerPaymentReview,
    private val scope: CoroutineScope,
    private val proofLoadingId: MutableState<String?>,
    private val error: MutableState<String?>,
    private val repository: FenletixRepository,
    private val proofViewer: MutableState<Pair<String, String>?>,
    private val language: String,
) : () -> Unit {
    override fun invoke() {
        // This only delegates; any launching and state changes happen inside openProof.
        openProof(scope, proofLoadingId, error, repository, proofViewer, language, review)
    }
}
