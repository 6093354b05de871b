package com.fenletix.android.ui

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
    sending: androidx.compose.runtime.MutableState<Boolean>,
    organization: androidx.compose.runtime.MutableState<String>,
    applicantType: androidx.compose.runtime.MutableState<String>,
    legalName: androidx.compose.runtime.MutableState<String>,
    role: androidx.compose.runtime.MutableState<String>,
    country: androidx.compose.runtime.MutableState<String>,
    authority: androidx.compose.runtime.MutableState<Boolean>,
    privacy: androidx.compose.runtime.MutableState<Boolean>,
    website: androidx.compose.runtime.MutableState<String>,
    social: androidx.compose.runtime.MutableState<String>,
    note: androidx.compose.runtime.MutableState<String>,
    repo: VerificationRepository,
    error: androidx.compose.runtime.MutableState<String?>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    current: androidx.compose.runtime.MutableState<FenletixVerificationRequest?>,
    evidence: androidx.compose.runtime.MutableState<List<FenletixVerificationEvidence>>,
    pending: androidx.compose.runtime.MutableState<List<FenletixPendingVerificationEvidence>>,
) {
    sending.value = true
    // Website and links follow the same rules as creation: a blank website is sent as null, and
    // "x.org,,y.org" gives two links. No upload ids are sent; pending is only handed on to reload.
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
    // No submit call follows the update. A thrown exception's message becomes the error.
    val failure = runCatching {
        repo.update(params)
        Unit
    }.exceptionOrNull()
    failure?.let { error.value = it.message }
    // Reload runs whether or not the update failed, and sending is lowered only once it returns.
    reload(loading, error, repo, current, evidence, pending, legalName, role, country, organization, website, social, note, applicantType, authority, privacy)
    sending.value = false
}
