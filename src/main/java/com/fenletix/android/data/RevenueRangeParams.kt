package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire body of the revenue analytics for a custom [from, to) range. */
@Serializable
internal data class RevenueRangeParams(
    @SerialName("p_period") val period: String,
    @SerialName("p_event_id") val eventId: String?,
    @SerialName("p_from") val from: String?,
    @SerialName("p_to") val to: String?,
)
