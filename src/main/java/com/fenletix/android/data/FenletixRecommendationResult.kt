/*
 * Bundles recommended events with a String-keyed info map, confidence, maturity, mode and optional
 * fallbackReason.
 */
package com.fenletix.android.data

data class FenletixRecommendationResult(
    val events: List<FenletixEvent>,
    val info: Map<String, FenletixRecommendationInfo>,
    val confidence: Double,
    val maturity: String,
    val mode: String,
    val fallbackReason: String? = null,
)
