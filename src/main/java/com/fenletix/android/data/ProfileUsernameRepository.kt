/*
 * Checks whether a username can be claimed. The input is normalized and checked against a local
 * pattern first, and only a valid name reaches the database function. That call also carries the
 * signed-in user's id, or null when nobody is signed in.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class ProfileUsernameRepository {
    private val supabase = FenletixSupabase.client
    /**
     * explicitNulls keeps a null excludeUserId in the encoded payload as a JSON null instead of
     * dropping the key.
     */
    private val json = Json {
        encodeDefaults = true
        explicitNulls = true
    }

    suspend fun isAvailable(rawUsername: String): Boolean {
        val username = normalize(rawUsername)
        // A name that is blank after normalizing counts as available, with no network call.
        if (username.isBlank()) return true
        if (!isValid(username)) return false

        val payload = UsernameAvailabilityRpc(
            username = username,
            excludeUserId = supabase.auth.currentUserOrNull()?.id,
        )
        return supabase.postgrest
            .rpc(
                function = "is_fenletix_username_available",
                parameters = json.encodeToJsonElement(UsernameAvailabilityRpc.serializer(), payload).jsonObject,
            )
            .decodeAs<Boolean>()
    }

    fun normalize(value: String): String = value.trim().removePrefix("@").lowercase()

    fun isValid(value: String): Boolean {
        val username = normalize(value)
        // Allows 3 to 30 lowercase letters, digits, dots or underscores. Because normalize runs
        // first, uppercase input such as "Bob_1" still passes.
        return username.matches(Regex("^[a-z0-9._]{3,30}$"))
    }
}
