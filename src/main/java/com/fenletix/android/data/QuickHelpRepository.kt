/*
 * Loads quick-help entries for a UI language. The language is mapped to one of three locales and
 * sent to a database function. The returned items come back ordered by their sortOrder field.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class QuickHelpRepository {
    private val supabase = FenletixSupabase.client
    private val json = Json {
        encodeDefaults = true
        explicitNulls = true
        ignoreUnknownKeys = true
    }

    suspend fun items(language: String): List<FenletixQuickHelpItem> {
        // Matching is by lowercase prefix, so "EN-gb" gives "en" and "ln_CD" gives "ln-CD". Any
        // other language, such as "de", falls back to "fr".
        val locale = when {
            language.lowercase().startsWith("en") -> "en"
            language.lowercase().startsWith("ln") -> "ln-CD"
            else -> "fr"
        }
        val params = QuickHelpParams(locale)
        return supabase.postgrest
            .rpc(
                function = "fenletix_support_faq",
                parameters = json.encodeToJsonElement(QuickHelpParams.serializer(), params).jsonObject,
            )
            .decodeAs<List<FenletixQuickHelpItem>>()
            .sortedBy { it.sortOrder }
    }
}
