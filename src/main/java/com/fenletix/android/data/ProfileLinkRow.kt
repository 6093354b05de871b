package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Maps one row of profile_links; the user_id and link_order fields become userId and linkOrder.
 */
@Serializable
internal data class ProfileLinkRow(
    @SerialName("user_id") val userId: String,
    val title: String,
    val url: String,
    @SerialName("link_order") val linkOrder: Int,
)
