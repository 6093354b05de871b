/*
 * Serializable case id and message pair, written under the keys p_case_id and p_message.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class SendSupportMessageParams(
    @SerialName("p_case_id") val caseId: String,
    @SerialName("p_message") val message: String
)
