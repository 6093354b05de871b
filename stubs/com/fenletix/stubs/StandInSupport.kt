// Part of the Supabase stand-in (see SupabaseStandIn.kt): the support centre's RPCs (cases, their
// messages, the quick-help questions), the support assistant (its edge function, feedback and
// hand-over to a person) and the certification requests' RPCs. Each works on the stored rows for
// the caller named by the access token.
package com.fenletix.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.UUID

class StandInSupport(private val standIn: SupabaseStandIn) {
    private fun rows(table: String) = standIn.tables.table(table).rows

    private fun JsonObject.flag(name: String) = this[name]?.jsonPrimitive?.booleanOrNull == true

    /** Writes the changes into the stored row. */
    private fun update(table: String, row: JsonObject, changes: JsonObject) {
        val stored = rows(table)
        stored[stored.indexOf(row)] = JsonObject(row + changes)
    }

    private fun badRequest(message: String) = restError(400, "P0001", message)

    // ---- quick help ----

    /** One question of the quick help, in each language: question to answer. */
    private class Faq(val category: String, val icon: String, val texts: Map<String, Pair<String, String>>)

    private val faq = listOf(
        Faq("tickets", "confirmation_number", mapOf(
            "fr" to ("Où trouver mes billets ?" to "Vos billets sont dans Profil, Mes billets, dès que la réservation est confirmée."),
            "en" to ("Where are my tickets?" to "Your tickets are in Profile, My tickets, as soon as the booking is confirmed."),
            "ln-CD" to ("Tikiti na ngai ezali wapi?" to "Tikiti na yo ezali na Profil, Tikiti na ngai, soki réservation endimami."),
        )),
        Faq("payments", "payments", mapOf(
            "fr" to ("Comment payer une réservation ?" to "Payez avec le moyen indiqué par l’organisateur, puis envoyez la preuve de paiement depuis la réservation."),
            "en" to ("How do I pay for a booking?" to "Pay with the method the organizer gives, then send the payment proof from the booking."),
            "ln-CD" to ("Ndenge nini kofuta réservation?" to "Futa na lolenge oyo organisateur apesi, sima tinda preuve ya lifuti longwa na réservation."),
        )),
        Faq("refunds", "undo", mapOf(
            "fr" to ("Puis-je être remboursé ?" to "Le remboursement dépend de l’événement et de son organisateur : consultez ses conditions."),
            "en" to ("Can I get a refund?" to "Refunds depend on the event and its organizer: read their terms."),
            "ln-CD" to ("Nakoki kozwa mbongo na ngai?" to "Kozongisa mbongo etali événement mpe organisateur na yango: tala mibeko na bango."),
        )),
        Faq("certification", "verified", mapOf(
            "fr" to ("Comment faire certifier mon profil ?" to "Ouvrez Certification, remplissez la demande, ajoutez vos justificatifs et envoyez-la ; l’équipe l’examine."),
            "en" to ("How do I get my profile certified?" to "Open Certification, fill in the request, add your evidence and send it; the team reviews it."),
            "ln-CD" to ("Ndenge nini profil na ngai endimama?" to "Fungola Certification, tondisa bosengi, bakisa bilembo mpe tinda yango; ekipi ekotala yango."),
        )),
    )

    /** The questions in the locale (French for any other), in their order. */
    private fun faqItems(locale: String?) = faq.mapIndexed { index, item ->
        val (question, answer) = item.texts[locale] ?: item.texts.getValue("fr")
        buildJsonObject {
            put("id", "faq-${index + 1}-${if (locale in item.texts) locale else "fr"}")
            put("slug", "${item.category}-${index + 1}")
            put("category", item.category)
            put("question", question)
            put("answer", answer)
            put("icon", item.icon)
            put("sort_order", index)
            put("is_featured", index == 0)
        }
    }

    fun supportFaq(caller: Caller, params: JsonObject): JsonElement = JsonArray(faqItems(params.text("p_locale")))

    // ---- support cases ----

    /** Opens a case for the user with its first message, and returns its id. */
    private fun openCase(userId: String, category: String, subject: String, message: String): String {
        if (category.isBlank() || subject.isBlank() || message.isBlank()) throw badRequest("A category, a subject and a message are required")
        val now = standIn.now()
        val id = UUID.randomUUID().toString()
        rows("support_cases") += buildJsonObject {
            put("id", id); put("case_number", "FX-%06d".format(rows("support_cases").size + 1)); put("user_id", userId)
            put("category", category); put("subject", subject); put("status", "open"); put("priority", "normal")
            put("last_message_at", now); put("created_at", now); put("updated_at", now)
        }
        addMessage(id, userId, message)
        return id
    }

    private fun addMessage(caseId: String, userId: String, body: String): String {
        val id = UUID.randomUUID().toString()
        rows("support_messages") += buildJsonObject {
            put("id", id); put("case_id", caseId); put("sender_user_id", userId); put("sender_kind", "customer")
            put("body", body); put("created_at", standIn.now())
        }
        return id
    }

    fun createSupportCase(caller: Caller, params: JsonObject): JsonElement = JsonPrimitive(
        openCase(caller.require(), params.text("p_category")?.trim().orEmpty(), params.text("p_subject")?.trim().orEmpty(), params.text("p_message")?.trim().orEmpty()),
    )

    /** Adds the user's message to their own open case; a reply brings a case waiting on them back to open. */
    fun sendSupportMessage(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val case = standIn.tables.find("support_cases", params.text("p_case_id"))?.takeIf { it.text("user_id") == me }
            ?: throw restError(404, "P0002", "Support case not found")
        if (case.text("status") == "closed") throw badRequest("This support case is closed")
        val body = params.text("p_message")?.trim().orEmpty()
        if (body.isEmpty()) throw badRequest("The message is empty")
        val id = addMessage(case.text("id")!!, me, body)
        update("support_cases", case, buildJsonObject {
            put("last_message_at", standIn.now()); put("updated_at", standIn.now())
            if (case.text("status") == "waiting_for_customer") put("status", "open")
        })
        return JsonPrimitive(id)
    }

    // ---- the support assistant ----

    private val commonWords = setOf(
        "what", "where", "when", "which", "with", "your", "have", "does", "this", "that", "from", "there",
        "comment", "pour", "dans", "avec", "votre", "vous", "sont", "nini", "ndenge", "wapi", "ngai",
    )

    private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}]+")).filter { it.length >= 4 && it !in commonWords }.toSet()

    /** The quick-help answer sharing the most words with the question (a word matches its plural), if any. */
    private fun bestAnswer(question: String, locale: String?): Pair<String, Int>? {
        val asked = words(question)
        return faqItems(locale).map { item ->
            val known = words(item.text("question") + " " + item.text("answer"))
            item.text("answer")!! to asked.count { word -> known.any { it.startsWith(word) || word.startsWith(it) } }
        }.filter { it.second > 0 }.maxByOrNull { it.second }
    }

    private fun addAiMessage(conversationId: String, role: String, content: String, extra: JsonObject = JsonObject(emptyMap())): String {
        val id = UUID.randomUUID().toString()
        rows("support_ai_messages") += JsonObject(buildJsonObject {
            put("id", id); put("conversation_id", conversationId); put("role", role); put("content", content)
            put("created_at", standIn.now())
        } + extra)
        return id
    }

    /**
     * One turn of the assistant: the user's question goes into their conversation (a new one when
     * none is given, or the given one is no longer active), and the answer is the quick-help answer
     * that matches its words; with none, the assistant asks to hand over to a person.
     */
    fun supportAi(caller: Caller, body: JsonObject): JsonElement {
        val me = caller.require()
        val question = body.text("message")?.trim().orEmpty()
        if (question.isEmpty()) throw badRequest("The message is empty")
        val locale = body.text("locale")
        val given = body.text("conversation_id")?.let { id ->
            standIn.tables.find("support_ai_conversations", id)?.takeIf { it.text("user_id") == me }
                ?: throw restError(404, "P0002", "Conversation not found")
        }
        val conversation = given?.takeIf { it.text("status") == "active" } ?: buildJsonObject {
            put("id", UUID.randomUUID().toString()); put("user_id", me); put("status", "active"); put("last_message_at", standIn.now())
        }.also { rows("support_ai_conversations") += it }
        val conversationId = conversation.text("id")!!
        addAiMessage(conversationId, "user", question)
        val match = bestAnswer(question, locale)
        val confidence = match?.let { minOf(1.0, 0.5 + 0.25 * it.second) } ?: 0.0
        val reply = buildJsonObject {
            put("confidence", confidence)
            put("should_escalate", match == null)
            put("escalation_reason", if (match == null) "no_matching_answer" else null)
        }
        val answer = match?.first ?: mapOf(
            "en" to "I have no answer to this question. A person from the support team can take over.",
            "ln-CD" to "Nazali na eyano ya motuna oyo te. Moto ya ekipi ya lisungi akoki kozwa yango.",
        )[locale] ?: "Je n’ai pas de réponse à cette question. Une personne de l’assistance peut prendre le relais."
        val messageId = addAiMessage(conversationId, "assistant", answer, reply)
        update("support_ai_conversations", rows("support_ai_conversations").first { it.text("id") == conversationId },
            buildJsonObject { put("last_message_at", standIn.now()) })
        return JsonObject(buildJsonObject {
            put("conversation_id", conversationId); put("assistant_message_id", messageId); put("answer", answer)
        } + reply)
    }

    private fun myConversation(me: String, id: String?) =
        standIn.tables.find("support_ai_conversations", id)?.takeIf { it.text("user_id") == me }
            ?: throw restError(404, "P0002", "Conversation not found")

    /** The user's rating of each assistant answer, by message id; a new rating replaces the old one. */
    private val feedback = mutableMapOf<String, String>()

    fun aiRecordFeedback(caller: Caller, params: JsonObject): JsonElement {
        val conversation = myConversation(caller.require(), params.text("p_conversation_id"))
        val rating = params.text("p_rating")
        if (rating !in setOf("helpful", "not_helpful")) throw badRequest("Unknown rating")
        val message = standIn.tables.find("support_ai_messages", params.text("p_message_id"))
            ?.takeIf { it.text("conversation_id") == conversation.text("id") && it.text("role") == "assistant" }
            ?: throw restError(404, "P0002", "Answer not found")
        feedback[message.text("id")!!] = rating!!
        return JsonNull
    }

    /** The case each conversation was handed over to. */
    private val escalations = mutableMapOf<String, String>()

    /**
     * Hands the conversation over to a person: a support case opens with its transcript (once; a
     * second hand-over gives the same case) and the conversation is no longer active.
     */
    fun aiEscalateToSupport(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val conversation = myConversation(me, params.text("p_conversation_id"))
        val id = conversation.text("id")!!
        val caseId = escalations.getOrPut(id) {
            val messages = rows("support_ai_messages").filter { it.text("conversation_id") == id }
            val firstQuestion = messages.firstOrNull { it.text("role") == "user" }?.text("content") ?: "Assistant"
            val transcript = messages.joinToString("\n") { "${it.text("role")}: ${it.text("content")}" }
            openCase(me, "assistant", firstQuestion.take(80), transcript)
        }
        update("support_ai_conversations", conversation, buildJsonObject { put("status", "escalated") })
        return JsonPrimitive(caseId)
    }

    // ---- certification requests ----

    private val activeStatuses = setOf("draft", "submitted", "under_review", "needs_more_info", "approved")
    private val editableStatuses = setOf("draft", "needs_more_info")

    private fun myRequest(me: String, id: String?) =
        standIn.tables.find("profile_verification_requests", id)?.takeIf { it.text("user_id") == me }
            ?: throw restError(404, "P0002", "Certification request not found")

    /** The form's fields, as stored, once checked: names given, a two-letter country, both consents. */
    private fun applicationFields(params: JsonObject): JsonObject {
        fun field(name: String) = params.text("p_$name")?.trim().orEmpty()
        listOf("organization_name", "applicant_type", "applicant_legal_name", "applicant_role_title").forEach {
            if (field(it).isEmpty()) throw badRequest("The ${it.replace('_', ' ')} is required")
        }
        if (!field("applicant_country_code").matches(Regex("[A-Z]{2}"))) throw badRequest("The country must be a two-letter code")
        if (!params.flag("p_authority_attested") || !params.flag("p_privacy_consent")) {
            throw badRequest("The authority and privacy statements must be accepted")
        }
        return buildJsonObject {
            listOf("organization_name", "applicant_type", "applicant_legal_name", "applicant_role_title", "applicant_country_code", "applicant_note")
                .forEach { put(it, field(it)) }
            put("website_url", field("website_url").ifEmpty { null })
            put("social_links", params["p_social_links"] as? JsonArray ?: JsonArray(emptyList()))
            put("authority_attested", true); put("privacy_consent", true)
            put("updated_at", standIn.now())
        }
    }

    fun activeVerificationRequestId(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        return rows("profile_verification_requests")
            .filter { it.text("user_id") == me && it.text("status") in activeStatuses }
            .maxByOrNull { it.text("created_at")!! }?.get("id") ?: JsonNull
    }

    /** A draft request from the form; the listed pending files become its evidence. One active request a user. */
    fun createVerificationRequest(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        if (activeVerificationRequestId(caller, params) != JsonNull) throw badRequest("A certification request is already in progress")
        val route = params.text("p_route")?.trim().orEmpty()
        if (route.isEmpty()) throw badRequest("The route is required")
        val fields = applicationFields(params)
        val pending = ((params["p_pending_evidence_ids"] as? JsonArray).orEmpty()).map { id ->
            rows("profile_verification_pending_evidence").firstOrNull { it.text("id") == id.jsonPrimitive.content && it.text("user_id") == me }
                ?: throw badRequest("Unknown pending evidence")
        }
        val id = UUID.randomUUID().toString()
        rows("profile_verification_requests") += JsonObject(buildJsonObject {
            put("id", id); put("user_id", me); put("route", route); put("status", "draft")
            put("payment_status", "not_required"); put("created_at", standIn.now())
        } + fields)
        pending.forEach { file ->
            rows("profile_verification_evidence") += buildJsonObject {
                put("id", UUID.randomUUID().toString()); put("request_id", id); put("user_id", me)
                listOf("evidence_type", "storage_path", "description", "metadata").forEach { put(it, file[it] ?: JsonNull) }
                put("created_at", file["created_at"] ?: JsonPrimitive(standIn.now()))
            }
            rows("profile_verification_pending_evidence").remove(file)
        }
        return JsonPrimitive(id)
    }

    fun updateVerificationRequest(caller: Caller, params: JsonObject): JsonElement {
        val request = myRequest(caller.require(), params.text("p_request_id"))
        if (request.text("status") !in editableStatuses) throw badRequest("This certification request can no longer be changed")
        update("profile_verification_requests", request, applicationFields(params))
        return JsonNull
    }

    /** Sends a draft, or a request sent back for more information, to review; it needs a file. */
    fun submitVerificationRequest(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val request = myRequest(me, params.text("p_request_id"))
        if (request.text("status") !in editableStatuses) throw badRequest("This certification request can no longer be submitted")
        if (rows("profile_verification_evidence").none { it.text("request_id") == request.text("id") }) {
            throw badRequest("Add at least one document before submitting")
        }
        update("profile_verification_requests", request, buildJsonObject {
            put("status", "submitted"); put("submitted_at", standIn.now()); put("updated_at", standIn.now())
        })
        return JsonNull
    }

    fun cancelVerificationDraft(caller: Caller, params: JsonObject): JsonElement {
        val request = myRequest(caller.require(), params.text("p_request_id"))
        if (request.text("status") != "draft") throw badRequest("Only a draft can be cancelled")
        update("profile_verification_requests", request, buildJsonObject { put("status", "cancelled"); put("updated_at", standIn.now()) })
        return JsonNull
    }
}
