// Part of the Supabase stand-in (see SupabaseStandIn.kt): the legal RPCs. The required documents
// are the newest published version of each document in a language; a user has acknowledged one
// when they accepted that version of that document, in any language.
package com.fenletix.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StandInLegal(private val standIn: SupabaseStandIn) {
    private val versions get() = standIn.tables.table("legal_document_versions").rows
    private val acceptances get() = standIn.tables.table("legal_acceptances").rows

    private fun current(params: JsonObject): List<JsonObject> {
        val language = params["p_language_code"]?.jsonPrimitive?.content
        val now = standIn.now()
        return versions.filter { it.text("language_code") == language && it.text("published_at")?.let { at -> at <= now } == true }
            .groupBy { it.text("document_code") }.values.map { it.maxBy { version -> version.text("published_at")!! } }
    }

    private fun acceptance(userId: String, document: JsonObject) = acceptances.firstOrNull {
        it.text("user_id") == userId && it.text("document_code") == document.text("document_code") &&
            it.text("version") == document.text("version")
    }

    /** legal_get_required_documents: the current documents, each with whether the caller accepted it. */
    fun requiredDocuments(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        return JsonArray(current(params).map { JsonObject(it + ("acknowledged" to JsonPrimitive(acceptance(me, it) != null))) })
    }

    /** legal_acknowledge_current_documents: records the caller's acceptance of each current document. */
    fun acknowledgeCurrentDocuments(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        return JsonArray(current(params).map { document ->
            val accepted = acceptance(me, document) ?: buildJsonObject {
                put("user_id", me)
                listOf("document_version_id", "document_code", "version", "language_code").forEach { put(it, document.text(it)) }
                put("acknowledged_at", standIn.now())
            }.also { acceptances += it }
            JsonObject(accepted - "user_id")
        })
    }
}
