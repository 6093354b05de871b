/*
 * Carries the language code as the p_language_code argument that both legal RPCs expect.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class LegalLanguageParams(
    @SerialName("p_language_code") val languageCode: String,
)
