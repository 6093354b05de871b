/*
 * Bundles a payment proof, booking and event into one value.
 */
package com.fenletix.android.data

data class FenletixOrganizerPaymentReview(
    val proof: FenletixPaymentProof,
    val booking: FenletixBooking,
    val event: FenletixEvent,
)
