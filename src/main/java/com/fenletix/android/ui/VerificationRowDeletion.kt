package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixPendingVerificationEvidence
import com.fenletix.android.data.FenletixVerificationEvidence
import com.fenletix.android.data.FenletixVerificationRequest
import com.fenletix.android.data.VerificationRepository

internal suspend fun deleteVerificationRow(
    uploading: MutableState<Boolean>,
    current: MutableState<FenletixVerificationRequest?>,
    pending: MutableState<List<FenletixPendingVerificationEvidence>>,
    row: Triple<String, String, String>,
    repo: VerificationRepository,
    evidenceState: MutableState<List<FenletixVerificationEvidence>>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    legalName: MutableState<String>,
    role: MutableState<String>,
    country: MutableState<String>,
    organization: MutableState<String>,
    website: MutableState<String>,
    social: MutableState<String>,
    note: MutableState<String>,
    applicantType: MutableState<String>,
    authority: MutableState<Boolean>,
    privacy: MutableState<Boolean>,
) {
    // Set before the delete starts so the status icon shows a spinner through both the delete and
    // the reload.
    uploading.value = true
    // With a submitted request the row is stored evidence, otherwise it is still pending.
    if (current.value != null) {
        // Rows are matched by row.first against the evidence id. With no match, nothing is
        // deleted. A failed delete's message becomes the error, and the reload below still runs.
        evidenceState.value.firstOrNull { evidence -> evidence.id == row.first }
            ?.let { evidence -> runCatching { repo.deleteEvidence(evidence) }.onFailure { setError(error, it.message) } }
    } else {
        pending.value.firstOrNull { evidence -> evidence.id == row.first }
            ?.let { evidence -> runCatching { repo.deletePendingEvidence(evidence) }.onFailure { setError(error, it.message) } }
    }
    // Runs after either branch, whether the delete succeeded, failed or found nothing.
    reload(
        loading,
        error,
        repo,
        current,
        evidenceState,
        pending,
        legalName,
        role,
        country,
        organization,
        website,
        social,
        note,
        applicantType,
        authority,
        privacy,
    )
    uploading.value = false
}
