/*
 * Holds one verification update's applicant details, attestation and consent flags, and optional
 * website, links and note as a serializable value whose keys are the SerialName strings, not the
 * property names.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The last three properties may be missing when decoding; values equal to their defaults are left
 * out when encoding unless the format sets encodeDefaults.
 */
@Serializable
data class VerificationUpdateParams(
    @SerialName("p_request_id") val requestId: String,
    @SerialName("p_organization_name") val organizationName: String,
    @SerialName("p_applicant_type") val applicantType: String,
    @SerialName("p_applicant_legal_name") val applicantLegalName: String,
    @SerialName("p_applicant_role_title") val applicantRoleTitle: String,
    @SerialName("p_applicant_country_code") val applicantCountryCode: String,
    @SerialName("p_authority_attested") val authorityAttested: Boolean,
    @SerialName("p_privacy_consent") val privacyConsent: Boolean,
    @SerialName("p_website_url") val websiteUrl: String? = null,
    @SerialName("p_social_links") val socialLinks: List<String> = emptyList(),
    @SerialName("p_applicant_note") val applicantNote: String = "",
)
