package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire body of the revenue analytics for a named period, optionally for one event. */
@Serializable
internal data class RevenueParams(
    @SerialName("p_period") val period: String,
    @SerialName("p_event_id") val eventId: String?,
)
