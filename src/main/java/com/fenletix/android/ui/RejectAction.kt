/*
 * Click handler that makes one review the rejection target and clears any earlier rejection
 * reason.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState

import com.fenletix.android.data.FenletixOrganizerPaymentReview

internal class RejectAction(
    private val review: FenletixOrganizerPaymentReview,
    private val rejectTarget: MutableState<FenletixOrganizerPaymentReview?>,
    private val rejectionReason: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        rejectTarget.value = review
        // Reset so text typed for an earlier review does not carry over to this one.
        rejectionReason.value = ""
    }
}
