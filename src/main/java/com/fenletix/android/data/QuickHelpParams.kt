/*
 * Parameter object for the quick-help function, serialized with its locale under the key p_locale.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class QuickHelpParams(
    @SerialName("p_locale") val locale: String,
)
