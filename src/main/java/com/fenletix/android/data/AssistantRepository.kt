/*
 * Backs an AI support chat with a Supabase backend. It loads the signed-in user's newest active
 * conversation with its messages, sends messages through an edge function, and records feedback
 * and escalations through RPCs. All calls share one client and one Json configuration. The
 * conversation id returned by latestConversation can then be passed to send, feedback and
 * escalate.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.ktor.client.call.body
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class AssistantRepository {
    private val supabase = FenletixSupabase.client
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        explicitNulls = true
    }

    /**
     * Matches by prefix after lowercasing, so "EN-us" gives "en" and "ln" gives "ln-CD"; any other
     * value, including an empty one, falls back to "fr".
     */
    fun locale(language: String): String = when {
        language.lowercase().startsWith("en") -> "en"
        language.lowercase().startsWith("ln") -> "ln-CD"
        else -> "fr"
    }

    suspend fun latestConversation(): Pair<String?, List<FenletixAIChatMessage>> {
        // Throws before any query runs when no user is signed in.
        val userId = supabase.auth.currentUserOrNull()?.id ?: throw IllegalStateException("AUTH_REQUIRED")
        val conversation = supabase.from("support_ai_conversations").select(Columns.ALL) {
            filter {
                eq("user_id", userId)
                eq("status", "active")
            }
            order("last_message_at", Order.DESCENDING)
            limit(1)
        }.decodeList<AIConversationRow>().firstOrNull() ?: return null to emptyList()
        val messages = supabase.from("support_ai_messages").select(Columns.ALL) {
            filter { eq("conversation_id", conversation.id) }
            order("created_at", Order.ASCENDING)
        }.decodeList<FenletixAIChatMessage>().filter { it.role == "user" || it.role == "assistant" }
        return conversation.id to messages
    }

    suspend fun send(conversationId: String?, message: String, language: String): FenletixAIResponse {
        val body = AIRequestBody(conversationId, message.trim(), locale(language))
        // The reply is read as raw text and decoded with the Json above, so unknown keys in it are
        // ignored.
        return supabase.functions.invoke("fenletix-support-ai", body = body).let { json.decodeFromString(FenletixAIResponse.serializer(), it.body<String>()) }
    }

    suspend fun feedback(conversationId: String, messageId: String, helpful: Boolean) {
        val params = json.encodeToJsonElement(
            AIFeedbackParams.serializer(),
            AIFeedbackParams(conversationId, messageId, if (helpful) "helpful" else "not_helpful"),
        ).jsonObject
        // Failures while recording feedback are ignored.
        runCatching {
            supabase.postgrest.rpc("fenletix_ai_record_feedback", params)
        }
    }

    suspend fun escalate(conversationId: String): String {
        // Unlike feedback, failures here reach the caller, and the result is decoded as a single
        // String.
        return supabase.postgrest.rpc(
            "fenletix_ai_escalate_to_support",
            json.encodeToJsonElement(AIEscalationParams.serializer(), AIEscalationParams(conversationId)).jsonObject,
        ).decodeAs<String>()
    }
}
