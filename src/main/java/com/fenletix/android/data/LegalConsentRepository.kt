/*
 * Fetches and acknowledges the required legal documents through two Postgres RPCs on the shared
 * Supabase client. Both calls send a language code narrowed to ln, en or fr. Acknowledging then
 * reads the documents again and fails unless each one shows as acknowledged.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Required-document and acknowledgement access through the legal RPCs.
 */
class LegalConsentRepository {
    private val supabase: SupabaseClient = FenletixSupabase.client
    /**
     * With encodeDefaults and explicitNulls set, every parameter field is written into the RPC
     * body, even when it is null or a default.
     */
    private val json = Json {
        encodeDefaults = true
        explicitNulls = true
        ignoreUnknownKeys = true
    }

    /**
     * Matches by prefix after lowercasing, so "EN-us" gives "en", and any other language, such as
     * "de", falls back to "fr".
     */
    fun legalLanguageCode(language: String): String {
        val normalized = language.lowercase()
        return when {
            normalized.startsWith("ln") -> "ln"
            normalized.startsWith("en") -> "en"
            else -> "fr"
        }
    }

    suspend fun requiredDocuments(language: String): List<FenletixLegalDocumentStatus> {
        val code = legalLanguageCode(language)
        val params = json.encodeToJsonElement(LegalLanguageParams(code)).jsonObject
        val documents = supabase.postgrest.rpc("legal_get_required_documents", params)
            .decodeList<FenletixLegalDocumentStatus>()
        // An empty reply throws IllegalStateException, so hasAcceptedAll cannot return true for an
        // empty list.
        check(documents.isNotEmpty()) {
            "Legal documents are temporarily unavailable."
        }
        return documents
    }

    suspend fun hasAcceptedAll(language: String): Boolean =
        requiredDocuments(language).all { it.acknowledged }

    suspend fun acknowledgeAll(language: String): List<FenletixLegalAcknowledgementResult> {
        val code = legalLanguageCode(language)
        val params = json.encodeToJsonElement(LegalLanguageParams(code)).jsonObject
        val result = supabase.postgrest.rpc("legal_acknowledge_current_documents", params)
            .decodeList<FenletixLegalAcknowledgementResult>()
        // The narrowed code maps to itself on the second pass. This throws if any document still
        // reads as unacknowledged after the RPC.
        check(requiredDocuments(code).all { it.acknowledged }) {
            "Legal acknowledgement could not be confirmed."
        }
        return result
    }
}
