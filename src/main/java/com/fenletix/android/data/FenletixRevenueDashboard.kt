/*
 * Models a revenue dashboard payload for kotlinx.serialization, mapping snake_case JSON keys to
 * camelCase properties through @SerialName.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only period, to and generatedAt lack defaults, so decoding throws when any of them is absent;
 * other missing keys become null, empty lists or an empty FenletixRevenueFunnel.
 */
@Serializable
data class FenletixRevenueDashboard(
    val period: String,
    val from: String? = null,
    val to: String,
    @SerialName("previous_from") val previousFrom: String? = null,
    @SerialName("previous_to") val previousTo: String? = null,
    @SerialName("event_id") val eventId: String? = null,
    @SerialName("currency_totals") val currencyTotals: List<FenletixRevenueCurrencyTotal> = emptyList(),
    val funnel: FenletixRevenueFunnel = FenletixRevenueFunnel(),
    @SerialName("best_events") val bestEvents: List<FenletixRevenueBestEvent> = emptyList(),
    val events: List<FenletixRevenueEventStat> = emptyList(),
    val daily: List<FenletixRevenueDailyPoint> = emptyList(),
    @SerialName("generated_at") val generatedAt: String,
)
