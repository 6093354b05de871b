package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A row of payment_proofs; status is pending, approved or rejected. */
@Serializable
data class FenletixPaymentProof(
    val id: String,
    @SerialName("booking_id") val bookingId: String,
    val provider: String,
    @SerialName("transaction_reference") val transactionReference: String? = null,
    @SerialName("proof_storage_path") val proofStoragePath: String? = null,
    @SerialName("amount_claimed") val amountClaimed: Double? = null,
    val currency: String? = null,
    val status: String,
    @SerialName("rejection_reason") val rejectionReason: String? = null,
    @SerialName("submitted_at") val submittedAt: String? = null,
    @SerialName("created_at") val createdAt: String,
)
