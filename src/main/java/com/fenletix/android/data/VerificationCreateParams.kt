/*
 * Bundles the fields for a verification request as one serializable value; each property is
 * written under its SerialName key with the p_ prefix, while Kotlin code uses the plain names.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The first eight properties have no defaults and must always be given; the last four default to
 * empty lists, null or an empty string, so callers may omit them.
 */
@Serializable
data class VerificationCreateParams(
    @SerialName("p_route") val route: String,
    @SerialName("p_organization_name") val organizationName: String,
    @SerialName("p_applicant_type") val applicantType: String,
    @SerialName("p_applicant_legal_name") val applicantLegalName: String,
    @SerialName("p_applicant_role_title") val applicantRoleTitle: String,
    @SerialName("p_applicant_country_code") val applicantCountryCode: String,
    @SerialName("p_authority_attested") val authorityAttested: Boolean,
    @SerialName("p_privacy_consent") val privacyConsent: Boolean,
    @SerialName("p_pending_evidence_ids") val pendingEvidenceIds: List<String> = emptyList(),
    @SerialName("p_website_url") val websiteUrl: String? = null,
    @SerialName("p_social_links") val socialLinks: List<String> = emptyList(),
    @SerialName("p_applicant_note") val applicantNote: String = "",
)
