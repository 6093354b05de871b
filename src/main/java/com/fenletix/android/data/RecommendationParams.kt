/*
 * Defines the serialized argument object for the recommendation RPC, mapping fields to the
 * "p_"-prefixed parameter names.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class RecommendationParams(
    @SerialName("p_surface") val surface: String,
    @SerialName("p_limit") val limit: Int,
)
