/*
 * Wraps a single username, serialized under the key p_username.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TransferSearchParams(
    @SerialName("p_username") val username: String
)
