/*
 * Bundles one payment-proof submission as a serializable object whose JSON keys come from the
 * SerialName annotations, not the property names.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only bookingId and provider must be given; the other four fields are nullable and may be null.
 */
@Serializable
internal data class SubmitPaymentProofParameters(
    @SerialName("p_booking_id")
    val bookingId: String,
    @SerialName("p_provider")
    val provider: String,
    @SerialName("p_transaction_reference")
    val transactionReference: String?,
    @SerialName("p_proof_storage_path")
    val proofStoragePath: String?,
    @SerialName("p_amount_claimed")
    val amountClaimed: Double?,
    @SerialName("p_currency")
    val currency: String?
)
