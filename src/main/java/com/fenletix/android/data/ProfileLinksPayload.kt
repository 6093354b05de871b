/*
 * Wraps profile links as one serializable object under the JSON key profile_links.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ProfileLinksPayload(
    @SerialName("profile_links") val profileLinks: List<FenletixProfileLink>,
)
