package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.postgrest.from

/**
 * Resolves an event opened from a deep link.
 */
class DeepLinkEventRepository {
    /**
     * Read once when the repository is built, so every lookup here runs through this same client.
     */
    private val supabase = FenletixSupabase.client

    /** Fetch a single event by id, or null if not visible to the caller. */
    suspend fun event(id: String): FenletixEvent? =
        supabase.from("events")
            .select { filter { eq("id", id) }; limit(1) }
            .decodeList<FenletixEvent>()
            .firstOrNull()
}
