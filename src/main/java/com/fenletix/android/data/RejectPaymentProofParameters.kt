/*
 * Carries the id of a payment proof and the reason for rejecting it, serialized under p_-prefixed
 * keys.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RejectPaymentProofParameters(
    @SerialName("p_payment_proof_id")
    val paymentProofId: String,
    @SerialName("p_rejection_reason")
    val rejectionReason: String
)
