/*
 * Builds a "recognition" route request from the editor's state holders, creates it through the
 * repository and submits the created result, then reloads the editor state. The sending flag
 * brackets the whole operation, and error carries any failure message.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixPendingVerificationEvidence
import com.fenletix.android.data.FenletixVerificationEvidence
import com.fenletix.android.data.FenletixVerificationRequest
import com.fenletix.android.data.VerificationCreateParams
import com.fenletix.android.data.VerificationRepository
import kotlin.coroutines.cancellation.CancellationException

/**
 * Creates and submits a verification request from the user's editor inputs.
 */
internal suspend fun createVerificationSubmission(
    sending: MutableState<Boolean>,
    error: MutableState<String?>,
    organization: MutableState<String>,
    applicantType: MutableState<String>,
    legalName: MutableState<String>,
    role: MutableState<String>,
    country: MutableState<String>,
    authority: MutableState<Boolean>,
    privacy: MutableState<Boolean>,
    pending: MutableState<List<FenletixPendingVerificationEvidence>>,
    website: MutableState<String>,
    social: MutableState<String>,
    note: MutableState<String>,
    repo: VerificationRepository,
    loading: MutableState<Boolean>,
    current: MutableState<FenletixVerificationRequest?>,
    evidence: MutableState<List<FenletixVerificationEvidence>>,
) {
    // Clearing error first means any message left after this call comes from this attempt or from
    // reload.
    sending.value = true
    error.value = null
    // A website that is blank after trimming becomes null, and social is split on commas, so " a,
    // ,b " yields ["a", "b"].
    val params = VerificationCreateParams(
        route = "recognition",
        organizationName = organization.value,
        applicantType = applicantType.value,
        applicantLegalName = legalName.value,
        applicantRoleTitle = role.value,
        applicantCountryCode = country.value,
        authorityAttested = authority.value,
        privacyConsent = privacy.value,
        pendingEvidenceIds = pending.value.map { it.id },
        websiteUrl = website.value.trim().ifBlank { null },
        socialLinks = social.value.split(',').map { it.trim() }.filter { it.isNotBlank() },
        applicantNote = note.value,
    )
    // Submit runs only if create succeeds, and a failure in either step ends the block with that
    // exception.
    val failure = runCatching {
        val created = repo.create(params)
        repo.submit(created)
    }.exceptionOrNull()
    // Cancellation is rethrown so it propagates instead of becoming a message, which also skips
    // the reload and the reset below.
    failure?.let { if (it is CancellationException) throw it; error.value = it.message }
    // Reload runs after both success and ordinary failure.
    reload(loading, error, repo, current, evidence, pending, legalName, role, country, organization, website, social, note, applicantType, authority, privacy)
    // sending is cleared only after reload returns.
    sending.value = false
}
