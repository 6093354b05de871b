/*
 * Holds one recommended event with its overall score, reason and component scores, decoded and
 * encoded through kotlinx.serialization, with the snake_case JSON keys mapped onto camelCase
 * properties.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only eventId has no default and must be present in the JSON; every other key may be absent and
 * then takes its declared default, so a payload carrying just event_id still decodes.
 */
@Serializable
data class FenletixRecommendationInfo(
    @SerialName("event_id") val eventId: String,
    val score: Double = 0.0,
    val reason: String = "",
    @SerialName("category_affinity") val categoryAffinity: Double = 0.0,
    @SerialName("organizer_affinity") val organizerAffinity: Double = 0.0,
    @SerialName("event_affinity") val eventAffinity: Double = 0.0,
    @SerialName("city_affinity") val cityAffinity: Double = 0.0,
    @SerialName("engagement_score") val engagementScore: Double = 0.0,
    @SerialName("quality_score") val qualityScore: Double = 0.0,
    @SerialName("freshness_score") val freshnessScore: Double = 0.0,
    @SerialName("time_score") val timeScore: Double = 0.0,
    @SerialName("exploration_score") val explorationScore: Double = 0.0,
    @SerialName("algorithm_version") val algorithmVersion: String = "",
    @SerialName("recommendation_request_id") val recommendationRequestId: String = ""
)
