/*
 * Serializable body with one token, written under the serialized key entry_token.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SecureScanRequest(
    @SerialName("entry_token") val entryToken: String
)
