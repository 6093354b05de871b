/*
 * Records user interactions with events and searches as rows in two Supabase tables, tagging each
 * row with the signed-in user's id and a per-user session id. Every named action method like
 * impression or share forwards to trackEvent with a fixed type string, and trackSearch builds its
 * row directly. Both paths stop quietly when nobody is signed in, and runCatching discards any
 * error thrown while writing. The sessions map is the only state shared between calls.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from

/**
 * Writes to the `public.user_event_interactions` and `public.user_search_interactions` tables.
 * Tracking is best-effort; failures are swallowed and do not affect the caller.
 */
class TrackingRepository {
    private val supabase: SupabaseClient = FenletixSupabase.client

    // One session id per user for the lifetime of this repository.
    private val sessions = mutableMapOf<String, String>()

    /**
     * The first call for a uid creates a random UUID and later calls reuse it, so a new repository
     * instance starts new sessions for the same user.
     */
    private fun session(uid: String) = sessions.getOrPut(uid) { java.util.UUID.randomUUID().toString() }

    suspend fun trackEvent(
        eventId: String,
        type: String,
        context: FenletixInteractionContext,
        dwellMs: Int? = null,
    ) {
        runCatching {
            // Because runCatching is inline, this return leaves trackEvent entirely, so nothing is
            // written without a signed-in user.
            val uid = supabase.auth.currentUserOrNull()?.id ?: return
            // Copying keeps the caller's metadata map unchanged; rank and position are added as
            // strings with negatives clamped, so -3 becomes "0".
            val metadata = context.metadata.toMutableMap()
            context.serverRank?.let { metadata["server_rank"] = it.coerceAtLeast(0).toString() }
            context.displayPosition?.let { metadata["display_position"] = it.coerceAtLeast(0).toString() }
            // Blank sourceSection or algorithmVersion become null, and dwellMs is clamped to
            // 0..1,800,000 ms, which is thirty minutes.
            supabase.from("user_event_interactions").insert(listOf(
                EventInteractionInsert(
                    id = java.util.UUID.randomUUID().toString(), userId = uid, eventId = eventId,
                    eventType = type, source = context.source,
                    sourceSection = context.sourceSection?.trim()?.takeIf { it.isNotEmpty() },
                    sessionId = session(uid),
                    recommendationRequestId = context.recommendationRequestId,
                    displayPosition = context.displayPosition?.coerceAtLeast(0),
                    algorithmVersion = context.algorithmVersion?.trim()?.takeIf { it.isNotEmpty() },
                    dwellMs = dwellMs?.coerceIn(0, 1_800_000),
                    metadata = metadata,
                ),
            ))
        }
    }

    suspend fun impression(eventId: String, context: FenletixInteractionContext) = trackEvent(eventId, "impression", context)
    suspend fun open(eventId: String, context: FenletixInteractionContext) = trackEvent(eventId, "open", context)
    suspend fun favorite(eventId: String, context: FenletixInteractionContext) = trackEvent(eventId, "favorite", context)
    suspend fun unfavorite(eventId: String, context: FenletixInteractionContext) = trackEvent(eventId, "unfavorite", context)
    suspend fun share(eventId: String, context: FenletixInteractionContext) = trackEvent(eventId, "share", context)
    suspend fun like(eventId: String, context: FenletixInteractionContext) = trackEvent(eventId, "like", context)
    suspend fun unlike(eventId: String, context: FenletixInteractionContext) = trackEvent(eventId, "unlike", context)
    suspend fun dwell(eventId: String, milliseconds: Int, context: FenletixInteractionContext) {
        // Dwells under five seconds are dropped: 4,999 writes nothing, while 2,000,000 is stored
        // as 1,800,000.
        if (milliseconds >= 5_000) trackEvent(eventId, "dwell", context, milliseconds.coerceAtMost(1_800_000))
    }
    suspend fun bookingStarted(eventId: String, context: FenletixInteractionContext) = trackEvent(eventId, "booking_started", context)
    suspend fun bookingCreated(eventId: String, context: FenletixInteractionContext) = trackEvent(eventId, "booking_created", context)
    suspend fun ticketAcquired(eventId: String, context: FenletixInteractionContext) = trackEvent(eventId, "ticket_acquired", context)

    suspend fun trackSearch(query: String, source: String? = "search", categoryId: String? = null, city: String? = null, countryCode: String? = null, resultCount: Int? = null, selectedEventId: String? = null, metadata: Map<String, String> = emptyMap()) {
        // The query is trimmed and cut to 200 characters; a blank query returns before any user
        // lookup or insert.
        val text = query.trim().take(200)
        if (text.isEmpty()) return
        runCatching { val uid = supabase.auth.currentUserOrNull()?.id ?: return
            // Arguments are positional, so their order must match SearchInteractionInsert's
            // constructor; a country code is uppercased and kept only at exactly two characters ("
            // se " becomes "SE", "swe" becomes null), and negative result counts become 0.
            supabase.from("user_search_interactions").insert(listOf(SearchInteractionInsert(java.util.UUID.randomUUID().toString(), uid, session(uid), text, source, categoryId, city?.trim()?.takeIf { it.isNotEmpty() }, countryCode?.trim()?.uppercase()?.takeIf { it.length == 2 }, resultCount?.coerceAtLeast(0), selectedEventId, metadata))) }
    }
}
