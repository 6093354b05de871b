package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.fenletix.android.data.FenletixOrganizerPaymentReview
import com.fenletix.android.data.FenletixRepository

import kotlinx.coroutines.CoroutineScope

// Fills the organizer payments list with the captured screen state.
class OrganizerPaymentsLazyContent(
    val language: String,
    val loadingState: MutableState<Boolean>,
    val errorState: MutableState<String?>,
    val reviewsState: MutableState<List<FenletixOrganizerPaymentReview>>,
    val scope: CoroutineScope,
    val repository: FenletixRepository,
    val reviewingState: MutableState<Boolean>,
    val proofLoadingId: MutableState<String?>,
    val proofViewer: MutableState<Pair<String, String>?>,
    val approveTarget: MutableState<FenletixOrganizerPaymentReview?>,
    val rejectTarget: MutableState<FenletixOrganizerPaymentReview?>,
    val rejectionReason: MutableState<String>,
) : (LazyListScope) -> Unit {

    /**
     * Lets an instance be passed straight as the content of a lazy list, since the class is itself
     * a function of LazyListScope.
     */
    override fun invoke(listScope: LazyListScope) {
        // States of one type can be swapped and still compile; this order must match the
        // constructor.
        organizerPaymentsLazyContent(language, loadingState, errorState, reviewsState, scope, repository, reviewingState, proofLoadingId, proofViewer, approveTarget, rejectTarget, rejectionReason, listScope)
    }
}
