/*
 * Builds ranked event recommendations for a signed-in user from two Supabase RPC calls and matches
 * them to locally available events. When the user is signed out or a call fails, it instead
 * returns published public events sorted by start time. The result's mode is "personalized" or
 * "cold_start" based on clamped confidence, or "fallback".
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

class RecommendationRepository {
    private val supabase = FenletixSupabase.client
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = true
        encodeDefaults = true
    }

    /**
     * Default limit is 40 for "home" and 60 otherwise; an unknown surface is sent as "home", and
     * limit 0 is sent as 1 while 500 is sent as 100.
     */
    suspend fun load(surface: String, available: List<FenletixEvent>, limit: Int = if (surface == "home") 40 else 60): FenletixRecommendationResult {
        if (supabase.auth.currentUserOrNull() == null) return fallback(available, "signed_out")
        // Cancellation is rethrown so coroutine cancellation still propagates; any other
        // throwable, including decode errors, yields the "rpc_error" fallback.
        return try {
            val params = json.encodeToJsonElement(
                RecommendationParams(surface.coerceIn(setOf("home", "explore")), limit.coerceIn(1, 100))
            ).jsonObject
            // RPC order decides event order; ids with no matching available event are dropped.
            val infos = supabase.postgrest.rpc("get_fenletix_recommendations_v2", params).decodeList<FenletixRecommendationInfo>()
            val confidence = supabase.postgrest.rpc("get_fenletix_personalization_confidence").decodeList<FenletixPersonalizationConfidence>().firstOrNull()
                ?: FenletixPersonalizationConfidence()
            val byId = available.associateBy(FenletixEvent::id)
            // Confidence 0.25 gives "personalized" and 0.1 gives "cold_start"; a value of 1.7 is
            // stored as 1.0.
            FenletixRecommendationResult(
                events = infos.mapNotNull { byId[it.eventId] },
                info = infos.associateBy(FenletixRecommendationInfo::eventId),
                confidence = confidence.confidence.coerceIn(0.0, 1.0),
                maturity = confidence.maturity,
                mode = if (confidence.confidence.coerceIn(0.0, 1.0) >= 0.20) "personalized" else "cold_start",
            )
        } catch (e: CancellationException) { throw e } catch (_: Throwable) { fallback(available, "rpc_error") }
    }

    /**
     * Only published public events are kept, earliest startsAt first, with the reason in
     * fallbackReason.
     */
    private fun fallback(events: List<FenletixEvent>, reason: String) = FenletixRecommendationResult(
        events = events.filter { it.status == "published" && it.visibility == "public" }.sortedBy { it.startsAt },
        info = emptyMap(),
        confidence = 0.0,
        maturity = "cold",
        mode = "fallback",
        fallbackReason = reason,
    )
}

/**
 * An empty set throws NoSuchElementException from first().
 */
internal fun String.coerceIn(values: Set<String>): String = if (this in values) this else values.first()
