/*
 * Models a personalization confidence snapshot that kotlinx.serialization maps to and from JSON.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent JSON keys decode to zero counts and "cold" maturity; two fields use snake_case keys.
 */
@Serializable
data class FenletixPersonalizationConfidence(
    val confidence: Double = 0.0,
    @SerialName("signal_points") val signalPoints: Double = 0.0,
    @SerialName("unique_events") val uniqueEvents: Int = 0,
    val maturity: String = "cold",
)
