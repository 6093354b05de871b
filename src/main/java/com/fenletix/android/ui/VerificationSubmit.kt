/*
 * Submits a verification request, then reloads the verification screen state. submitVerification
 * sets the sending flag and asks the repository to submit the given request by id. It records any
 * failure message in errorState and reloads every state holder before clearing the flag.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState

import com.fenletix.android.data.FenletixPendingVerificationEvidence
import com.fenletix.android.data.FenletixVerificationEvidence
import com.fenletix.android.data.FenletixVerificationRequest
import com.fenletix.android.data.VerificationRepository

suspend fun submitVerification(
    sendingState: MutableState<Boolean>,
    repository: VerificationRepository,
    request: FenletixVerificationRequest,
    errorState: MutableState<String?>,
    loadingState: MutableState<Boolean>,
    currentState: MutableState<FenletixVerificationRequest?>,
    evidenceState: MutableState<List<FenletixVerificationEvidence>>,
    pendingState: MutableState<List<FenletixPendingVerificationEvidence>>,
    legalNameState: MutableState<String>,
    roleState: MutableState<String>,
    countryState: MutableState<String>,
    organizationState: MutableState<String>,
    websiteState: MutableState<String>,
    socialState: MutableState<String>,
    noteState: MutableState<String>,
    applicantTypeState: MutableState<String>,
    authorityState: MutableState<Boolean>,
    privacyState: MutableState<Boolean>
) {
    setSending(sendingState, true)
    // Unlike the upload path, errorState is not cleared beforehand, so it is written only when
    // submission fails. The id comes from the request argument, not from currentState.
    runCatching { repository.submit(request.id) }.onFailure { setError(errorState, it.message) }
    // Reload runs even when submission failed, and sendingState stays true until it finishes.
    reload(
        loadingState,
        errorState,
        repository,
        currentState,
        evidenceState,
        pendingState,
        legalNameState,
        roleState,
        countryState,
        organizationState,
        websiteState,
        socialState,
        noteState,
        applicantTypeState,
        authorityState,
        privacyState
    )
    setSending(sendingState, false)
}

private fun setSending(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
