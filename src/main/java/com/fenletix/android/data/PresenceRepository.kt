package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.functions.functions

class PresenceRepository {
    private val supabase = FenletixSupabase.client

    /** Reports presence to the Edge Function for a signed-in user; failures are ignored. */
    suspend fun touch() {
        // Signed-out callers send nothing.
        if (supabase.auth.currentUserOrNull() == null) return
        // Token can still be null with a user present; the payload carries it unchanged.
        val token = supabase.auth.currentSessionOrNull()?.accessToken
        runCatching {
            supabase.functions.invoke("fenletix-presence", PresencePayload("app", token))
        }
    }
}
