/*
 * Models a JSON payload, read with kotlinx.serialization, that lists social connection profiles
 * along with their counts and visibility flags.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field except kind has a default, so decoding still succeeds when those keys are absent,
 * but a missing kind fails.
 */
@Serializable
data class FenletixSocialConnectionsResponse(
    val kind: String,
    @SerialName("total_count") val totalCount: Int = 0,
    @SerialName("shown_count") val shownCount: Int = 0,
    @SerialName("is_private") val isPrivate: Boolean = false,
    @SerialName("can_view") val canView: Boolean = true,
    val items: List<FenletixSocialConnectionProfile> = emptyList(),
)
