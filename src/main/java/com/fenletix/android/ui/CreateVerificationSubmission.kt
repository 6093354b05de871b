package com.fenletix.android.ui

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
    sending: androidx.compose.runtime.MutableState<Boolean>,
    error: androidx.compose.runtime.MutableState<String?>,
    organization: androidx.compose.runtime.MutableState<String>,
    applicantType: androidx.compose.runtime.MutableState<String>,
    legalName: androidx.compose.runtime.MutableState<String>,
    role: androidx.compose.runtime.MutableState<String>,
    country: androidx.compose.runtime.MutableState<String>,
    authority: androidx.compose.runtime.MutableState<Boolean>,
    privacy: androidx.compose.runtime.MutableState<Boolean>,
    pending: androidx.compose.runtime.MutableState<List<FenletixPendingVerificationEvidence>>,
    website: androidx.compose.runtime.MutableState<String>,
    social: androidx.compose.runtime.MutableState<String>,
    note: androidx.compose.runtime.MutableState<String>,
    repo: VerificationRepository,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    current: androidx.compose.runtime.MutableState<FenletixVerificationRequest?>,
    evidence: androidx.compose.runtime.MutableState<List<FenletixVerificationEvidence>>,
) {
    // The flag is raised and any earlier error is cleared before the request, so an old message
    // doesn't stay beside a new attempt.
    sending.value = true
    error.value = null
    // A blank website is sent as null, not an empty string. Links are split on commas, trimmed and
    // blanks dropped, so "a.org, , b.org" gives [a.org, b.org].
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
    // Submit runs only after create returns. If create throws, nothing is submitted and that
    // exception's message becomes the error.
    val failure = runCatching {
        val created = repo.create(params)
        repo.submit(created)
        Unit
    }.exceptionOrNull()
    failure?.let { if (it is CancellationException) throw it; error.value = it.message }
    // Reload runs after both success and failure, and sending stays true until it returns.
    reload(loading, error, repo, current, evidence, pending, legalName, role, country, organization, website, social, note, applicantType, authority, privacy)
    sending.value = false
}
