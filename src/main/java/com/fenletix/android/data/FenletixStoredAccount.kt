package com.fenletix.android.data

import kotlinx.serialization.Serializable

/**
 * Timestamps missing from stored data default to the decode time.
 */
@Serializable
data class FenletixStoredAccount(
    val id: String,
    val email: String? = null,
    val username: String? = null,
    val displayName: String? = null,
    val avatarPath: String? = null,
    val isVerified: Boolean = false,
    val addedAt: Long = System.currentTimeMillis(),
    val lastUsedAt: Long = System.currentTimeMillis(),
) {
    /**
     * Uses the first non-blank of display name, username, email, trimmed; falls back to "Fenletix"
     * when all are blank.
     */
    val preferredName: String
        get() = listOf(displayName, username, email)
            .firstOrNull { !it.isNullOrBlank() }
            ?.trim()
            .orEmpty()
            .ifBlank { "Fenletix" }
}
