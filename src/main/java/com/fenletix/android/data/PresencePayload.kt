/*
 * Serializable presence body whose source defaults to "app" and whose token defaults to null.
 */
package com.fenletix.android.data

import kotlinx.serialization.Serializable

@Serializable
internal data class PresencePayload(
    val source: String = "app",
    val access_token: String? = null,
)
