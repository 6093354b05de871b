/*
 * Sends edited application fields for an existing request to the repository as an update, without
 * creating or submitting anything, then reloads the editor state. Unlike creation, the params
 * carry the request's id and no pending evidence ids, and the sending flag brackets the call.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixPendingVerificationEvidence
import com.fenletix.android.data.FenletixVerificationEvidence
import com.fenletix.android.data.FenletixVerificationRequest
import com.fenletix.android.data.VerificationRepository
import com.fenletix.android.data.VerificationUpdateParams

/**
 * Updates the verification request's application fields without submitting.
 */
internal suspend fun updateVerificationSubmission(
    request: FenletixVerificationRequest,
    sending: MutableState<Boolean>,
    organization: MutableState<String>,
    applicantType: MutableState<String>,
    legalName: MutableState<String>,
    role: MutableState<String>,
    country: MutableState<String>,
    authority: MutableState<Boolean>,
    privacy: MutableState<Boolean>,
    website: MutableState<String>,
    social: MutableState<String>,
    note: MutableState<String>,
    repo: VerificationRepository,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    current: MutableState<FenletixVerificationRequest?>,
    evidence: MutableState<List<FenletixVerificationEvidence>>,
    pending: MutableState<List<FenletixPendingVerificationEvidence>>,
) {
    sending.value = true
    // Same field normalisation as creation: a website of "  " becomes null, and social "x,, y"
    // becomes ["x", "y"].
    val params = VerificationUpdateParams(
        requestId = request.id,
        organizationName = organization.value,
        applicantType = applicantType.value,
        applicantLegalName = legalName.value,
        applicantRoleTitle = role.value,
        applicantCountryCode = country.value,
        authorityAttested = authority.value,
        privacyConsent = privacy.value,
        websiteUrl = website.value.trim().ifBlank { null },
        socialLinks = social.value.split(',').map { it.trim() }.filter { it.isNotBlank() },
        applicantNote = note.value,
    )
    // runCatching turns any exception thrown by update into a value, so the reload below still
    // runs.
    val failure = runCatching {
        repo.update(params)
    }.exceptionOrNull()
    // Only a failure writes error; on success error keeps whatever it held before this call.
    failure?.let { error.value = it.message }
    // Reload runs whether or not the update failed, with the same state holders that creation
    // passes.
    reload(loading, error, repo, current, evidence, pending, legalName, role, country, organization, website, social, note, applicantType, authority, privacy)
    // sending is cleared only after reload returns.
    sending.value = false
}
