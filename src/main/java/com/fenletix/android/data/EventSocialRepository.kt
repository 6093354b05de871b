/*
 * Reads and toggles an event's social stats through two Postgres function calls on the shared
 * Supabase client, sending the event id as JSON parameters and keeping the first decoded row.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

class EventSocialRepository {
    private val supabase: SupabaseClient = FenletixSupabase.client
    /**
     * explicitNulls and encodeDefaults keep null and default values in the encoded parameters
     * instead of dropping them.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        explicitNulls = true
        encodeDefaults = true
    }

    /**
     * Returns null when the function yields no rows, and ignores any rows after the first.
     */
    suspend fun stats(eventId: String): FenletixEventSocialStats? {
        val params = json.encodeToJsonElement(EventSocialParams(eventId = eventId)).jsonObject
        return supabase.postgrest.rpc("fenletix_event_social_stats", params)
            .decodeList<FenletixEventSocialStats>()
            .firstOrNull()
    }

    /**
     * Throws IllegalStateException when both the toggle call and the follow-up stats query return
     * no row.
     */
    suspend fun toggleLike(eventId: String): FenletixEventSocialStats {
        val params = json.encodeToJsonElement(EventSocialParams(eventId = eventId)).jsonObject
        // Fall back to a fresh stats query when the toggle call returns no row
        return supabase.postgrest.rpc("fenletix_toggle_event_like", params)
            .decodeList<FenletixEventSocialStats>()
            .firstOrNull()
            ?: stats(eventId)
            ?: error("event_social_stats_unavailable")
    }
}
