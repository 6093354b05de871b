/*
 * Decodes an event's like count and liked flag from snake_case keys, with absent fields defaulting
 * to zero and false.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FenletixEventSocialStats(
    @SerialName("likes_count") val likesCount: Int = 0,
    @SerialName("is_liked") val isLiked: Boolean = false,
)
