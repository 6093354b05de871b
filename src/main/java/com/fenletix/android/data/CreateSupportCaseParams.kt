package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Wire body for creating a support case.
 */
@Serializable
internal data class CreateSupportCaseParams(
    @SerialName("p_category") val category: String,
    @SerialName("p_subject") val subject: String,
    @SerialName("p_message") val message: String,
)
