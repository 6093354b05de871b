/*
 * Holds one verification request as a kotlinx.serialization record, mapping snake_case JSON keys
 * onto camelCase properties. Status, route and timestamp values stay as plain strings, with no
 * parsing or checking here.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, userId, route and status lack defaults, so decoding fails if any of them is missing.
 * Every other key may be absent: strings become null, flags become false, socialLinks becomes an
 * empty list, and paymentStatus becomes not_required.
 */
@Serializable
data class FenletixVerificationRequest(
    val id: String,
    @SerialName("user_id") val userId: String,
    val route: String,
    val status: String,
    @SerialName("organization_name") val organizationName: String? = null,
    @SerialName("applicant_type") val applicantType: String? = null,
    @SerialName("applicant_legal_name") val applicantLegalName: String? = null,
    @SerialName("applicant_role_title") val applicantRoleTitle: String? = null,
    @SerialName("applicant_country_code") val applicantCountryCode: String? = null,
    @SerialName("authority_attested") val authorityAttested: Boolean = false,
    @SerialName("privacy_consent") val privacyConsent: Boolean = false,
    @SerialName("website_url") val websiteUrl: String? = null,
    @SerialName("social_links") val socialLinks: List<String> = emptyList(),
    @SerialName("applicant_note") val applicantNote: String? = null,
    @SerialName("payment_status") val paymentStatus: String = "not_required",
    @SerialName("submitted_at") val submittedAt: String? = null,
    @SerialName("reviewed_at") val reviewedAt: String? = null,
    @SerialName("decided_at") val decidedAt: String? = null,
    @SerialName("decision_note") val decisionNote: String? = null,
    @SerialName("verification_expires_at") val verificationExpiresAt: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("updated_at") val updatedAt: String? = null,
)
