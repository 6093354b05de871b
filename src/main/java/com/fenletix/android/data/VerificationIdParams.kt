/*
 * Wraps one request id, serialized under the name p_request_id instead of requestId.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class VerificationIdParams(
    @SerialName("p_request_id")
    val requestId: String
)
