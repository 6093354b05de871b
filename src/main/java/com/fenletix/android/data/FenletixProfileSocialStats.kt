package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Follower, following and event counts of a profile; every key may be absent. */
@Serializable
data class FenletixProfileSocialStats(
    @SerialName("followers_count") val followersCount: Int = 0,
    @SerialName("following_count") val followingCount: Int = 0,
    @SerialName("events_count") val eventsCount: Int = 0,
    @SerialName("is_following") val isFollowing: Boolean = false,
)
