package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Maps one row; the link_order field becomes linkOrder.
 */
@Serializable
internal data class ProfileLinkRow(
    val title: String,
    val url: String,
    @SerialName("link_order") val linkOrder: Int,
)
