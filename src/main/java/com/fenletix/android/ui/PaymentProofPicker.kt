/*
 * Reads a picked proof file within the repository's size limit and stores the result in Compose
 * state.
 */
package com.fenletix.android.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.PaymentProofRepository

internal suspend fun pickPaymentProof(
    context: Context,
    uri: Uri,
    repository: PaymentProofRepository,
    proof: MutableState<SelectedProof?>,
    error: MutableState<String?>,
    language: String,
) {
    // A failure leaves any earlier proof in place, while a success clears the error.
    runCatching { readProof(context, uri, repository.maximumFileSize) }
        .onSuccess { proof.value = it; error.value = null }
        .onFailure { error.value = paymentError(language, it.message.orEmpty()) }
}
