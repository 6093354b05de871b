/*
 * Click handler that marks one payment review as awaiting approval by storing it in the shared
 * approveTarget state.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState

import com.fenletix.android.data.FenletixOrganizerPaymentReview

internal class ApproveAction(
    private val review: FenletixOrganizerPaymentReview,
    private val approveTarget: MutableState<FenletixOrganizerPaymentReview?>,
) : () -> Unit {
    override fun invoke() {
        approveTarget.value = review
    }
}
