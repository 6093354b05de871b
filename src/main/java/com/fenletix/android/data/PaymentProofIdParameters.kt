/*
 * Wraps one payment proof id for serialization under the key p_payment_proof_id.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PaymentProofIdParameters(
    @SerialName("p_payment_proof_id") val paymentProofId: String,
)
