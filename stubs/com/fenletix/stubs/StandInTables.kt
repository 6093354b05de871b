// Part of the Supabase stand-in (see SupabaseStandIn.kt): the PostgREST tables, in memory. A
// table's columns are the JSON keys of the app's data classes for it; each table has the row
// rules (who may read and write a row) that the callers imply; a filter or key on a column that
// the table lacks is answered with PostgREST's 400.
package com.fenletix.stubs

import com.fenletix.android.data.AIConversationRow
import com.fenletix.android.data.EventInteractionInsert
import com.fenletix.android.data.EvidenceInsert
import com.fenletix.android.data.FenletixAIChatMessage
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixCategory
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixEventMedia
import com.fenletix.android.data.FenletixEventTicketType
import com.fenletix.android.data.FenletixFavorite
import com.fenletix.android.data.FenletixNotification
import com.fenletix.android.data.FenletixLegalAcknowledgementResult
import com.fenletix.android.data.FenletixLegalDocumentStatus
import com.fenletix.android.data.FenletixPaymentProof
import com.fenletix.android.data.FenletixPendingVerificationEvidence
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixSupportAttachment
import com.fenletix.android.data.FenletixSupportCase
import com.fenletix.android.data.FenletixSupportMessage
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.FenletixTicketSecurityStatus
import com.fenletix.android.data.FenletixVerificationEvidence
import com.fenletix.android.data.FenletixVerificationRequest
import com.fenletix.android.data.NewEventMediaRow
import com.fenletix.android.data.PendingEvidenceInsert
import com.fenletix.android.data.ProfileLinkRow
import com.fenletix.android.data.SearchInteractionInsert
import com.fenletix.android.data.SupportAttachmentInsert
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.double
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

/** A row's value in a column as text, or null. */
fun JsonObject.text(column: String): String? = (this[column] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.content

class Table(
    val name: String,
    val columns: Set<String>,
    val key: List<String>,
    val mayRead: (me: String?, row: JsonObject) -> Boolean,
    val mayWrite: (me: String?, row: JsonObject) -> Boolean,
) {
    val rows = mutableListOf<JsonObject>()
}

class StandInTables(private val standIn: SupabaseStandIn) {
    private val tables = mutableMapOf<String, Table>()

    private fun define(
        name: String,
        vararg classes: KSerializer<*>,
        key: List<String> = listOf("id"),
        extraColumns: Set<String> = emptySet(),
        mayRead: (String?, JsonObject) -> Boolean,
        mayWrite: (String?, JsonObject) -> Boolean = { _, _ -> false },
    ) {
        val columns = classes.flatMap { serializer ->
            (0 until serializer.descriptor.elementsCount).map { serializer.descriptor.getElementName(it) }
        }.toSet() + key + extraColumns
        tables[name] = Table(name, columns, key, mayRead, mayWrite)
    }

    private fun ownedBy(column: String) = { me: String?, row: JsonObject -> me != null && row.text(column) == me }

    fun table(name: String): Table = tables[name]
        ?: throw restError(404, "PGRST205", "Could not find the table 'public.$name' in the schema cache")

    fun find(name: String, id: String?): JsonObject? = table(name).rows.firstOrNull { it.text("id") == id }

    private fun organizes(me: String?, eventId: String?) = me != null && find("events", eventId)?.text("organizer_id") == me

    init {
        define("categories", FenletixCategory.serializer(), mayRead = { _, _ -> true })
        define("events", FenletixEvent.serializer(),
            mayRead = { me, row -> row.text("status") == "published" || row.text("organizer_id") == me },
            mayWrite = ownedBy("organizer_id"))
        define("event_ticket_types", FenletixEventTicketType.serializer(), mayRead = { _, _ -> true })
        define("event_media", FenletixEventMedia.serializer(), NewEventMediaRow.serializer(),
            mayRead = { _, _ -> true }, mayWrite = { me, row -> organizes(me, row.text("event_id")) })
        define("profiles", FenletixProfile.serializer(), mayRead = { _, _ -> true }, mayWrite = ownedBy("id"))
        define("favorites", FenletixFavorite.serializer(), key = listOf("user_id", "event_id"),
            mayRead = ownedBy("user_id"), mayWrite = ownedBy("user_id"))
        define("bookings", FenletixBooking.serializer(),
            mayRead = { me, row -> row.text("attendee_id") == me || organizes(me, row.text("event_id")) })
        define("payment_proofs", FenletixPaymentProof.serializer(), mayRead = { me, row ->
            val booking = find("bookings", row.text("booking_id"))
            booking != null && (booking.text("attendee_id") == me || organizes(me, booking.text("event_id")))
        })
        define("tickets", FenletixTicket.serializer(), mayRead = ownedBy("attendee_id"))
        define("user_event_interactions", EventInteractionInsert.serializer(),
            mayRead = ownedBy("user_id"), mayWrite = ownedBy("user_id"))
        define("user_search_interactions", SearchInteractionInsert.serializer(),
            mayRead = ownedBy("user_id"), mayWrite = ownedBy("user_id"))
        define("support_cases", FenletixSupportCase.serializer(), mayRead = ownedBy("user_id"))
        define("support_messages", FenletixSupportMessage.serializer(),
            mayRead = { me, row -> me != null && find("support_cases", row.text("case_id"))?.text("user_id") == me })
        define("support_attachments", FenletixSupportAttachment.serializer(), SupportAttachmentInsert.serializer(),
            mayRead = ownedBy("user_id"), mayWrite = ownedBy("user_id"))
        define("support_ai_conversations", AIConversationRow.serializer(), mayRead = ownedBy("user_id"))
        define("support_ai_messages", FenletixAIChatMessage.serializer(), mayRead = { me, row ->
            me != null && find("support_ai_conversations", row.text("conversation_id"))?.text("user_id") == me
        })
        define("profile_verification_requests", FenletixVerificationRequest.serializer(), mayRead = ownedBy("user_id"))
        define("profile_verification_evidence", FenletixVerificationEvidence.serializer(), EvidenceInsert.serializer(),
            mayRead = ownedBy("user_id"), mayWrite = ownedBy("user_id"))
        define("profile_verification_pending_evidence", FenletixPendingVerificationEvidence.serializer(),
            PendingEvidenceInsert.serializer(), mayRead = ownedBy("user_id"), mayWrite = ownedBy("user_id"))
        define("notifications", FenletixNotification.serializer(), mayRead = ownedBy("user_id"), mayWrite = ownedBy("user_id"))
        define("user_presence", key = listOf("user_id"), extraColumns = setOf("source", "last_seen_at"), mayRead = ownedBy("user_id"))
        define("push_devices", key = listOf("user_id", "device_id"),
            extraColumns = setOf("device_token", "app_bundle_id", "environment", "locale", "updated_at"), mayRead = ownedBy("user_id"))
        define("profile_links", ProfileLinkRow.serializer(), mayRead = { _, _ -> true }, mayWrite = ownedBy("user_id"))
        define("legal_document_versions", FenletixLegalDocumentStatus.serializer(), key = listOf("document_version_id"),
            mayRead = { _, _ -> true })
        define("legal_acceptances", FenletixLegalAcknowledgementResult.serializer(),
            key = listOf("user_id", "document_version_id"), mayRead = ownedBy("user_id"))
        define("event_likes", EventLike.serializer(), key = listOf("user_id", "event_id"), mayRead = ownedBy("user_id"))
        define("event_reports", EventReport.serializer(), mayRead = ownedBy("reporter_id"))
        define("booking_items", BookingItem.serializer(), key = listOf("booking_id", "ticket_type_id"), mayRead = { me, row ->
            val booking = find("bookings", row.text("booking_id"))
            booking != null && (booking.text("attendee_id") == me || organizes(me, booking.text("event_id")))
        })
        define("ticket_security", FenletixTicketSecurityStatus.serializer(), TicketSelfie.serializer(), TicketDeviceKey.serializer(),
            key = listOf("ticket_id"), mayRead = { _, _ -> false })
        define("ticket_entry_tokens", TicketEntryToken.serializer(), key = listOf("token"), mayRead = ownedBy("user_id"))
        define("ticket_transfers", TicketTransfer.serializer(),
            mayRead = { me, row -> me != null && (row.text("from_user_id") == me || row.text("to_user_id") == me) })
    }

    /** One PostgREST request on /rest/v1/<table>. */
    fun request(method: String, name: String, query: Map<String, String>, prefer: String, body: JsonElement?, caller: Caller): JsonElement? {
        val table = table(name)
        // Keys select, columns and on_conflict are dropped here and never read again, so every
        // response carries whole rows with no embedded resources, and an upsert always matches on
        // the table's key. PostgREST instead trims the rows to the select list and, given
        // on_conflict, matches on those columns.
        val filters = query.filterKeys { it !in setOf("select", "order", "limit", "offset", "columns", "on_conflict") }
            .map { (column, condition) ->
                checkColumn(table, column)
                val operator = condition.substringBefore('.')
                // Only the eq operator is accepted. PostgREST also parses operators such as neq,
                // gt, lt, in, is and like, and the not. prefix, all of which give 400 here.
                if (operator != "eq") throw restError(400, "PGRST100", "\"failed to parse filter ($condition)\"")
                column to condition.substringAfter('.')
            }
        val me = caller.userId
        fun matches(row: JsonObject) = table.mayRead(me, row) && filters.all { (column, value) -> row.text(column) == value }
        val representation = prefer.contains("return=representation")
        return when (method) {
            "GET" -> {
                var rows = table.rows.filter(::matches)
                query["order"]?.split(',')?.reversed()?.forEach { term ->
                    val parts = term.split('.')
                    checkColumn(table, parts[0])
                    val direction = if (parts.getOrNull(1) == "desc") -1 else 1
                    rows = rows.sortedWith { a, b -> direction * compare(a[parts[0]], b[parts[0]]) }
                }
                query["limit"]?.let { rows = rows.take(it.toInt()) }
                JsonArray(rows)
            }
            "POST" -> {
                val input = if (body is JsonArray) body.map { it.jsonObject } else listOf(body!!.jsonObject)
                // Prefer resolution=ignore-duplicates is not recognised here, so a duplicate key
                // still gives 409. PostgREST would instead leave the existing row and go on with
                // the rest of the request.
                val upsert = prefer.contains("resolution=merge-duplicates")
                val written = input.map { row -> insert(table, row, upsert, caller) }
                if (representation) JsonArray(written) else null
            }
            "PATCH" -> {
                val changes = body!!.jsonObject
                changes.keys.forEach { checkColumn(table, it) }
                val updated = table.rows.filter(::matches).map { row ->
                    val changed = JsonObject(row + changes + updatedAt(table, changes))
                    // A row the caller may read but not write makes the whole PATCH fail with 403
                    // here. Under PostgreSQL row-level security, a row outside the update policy's
                    // USING condition is skipped silently, and only a new row that fails the check
                    // raises 42501.
                    if (!table.mayWrite(me, row) || !table.mayWrite(me, changed)) throw rowSecurity(table)
                    table.rows[table.rows.indexOf(row)] = changed
                    changed
                }
                if (representation) JsonArray(updated) else null
            }
            "DELETE" -> {
                val removed = table.rows.filter(::matches)
                // Any matched row the caller may not write makes the whole DELETE fail with 403.
                // Under PostgreSQL row-level security, rows outside the delete policy are left in
                // place silently, and the request still succeeds for the others.
                if (removed.any { !table.mayWrite(me, it) }) throw rowSecurity(table)
                table.rows.removeAll(removed)
                if (representation) JsonArray(removed) else null
            }
            else -> throw restError(405, "PGRST117", "Unsupported HTTP method: $method")
        }
    }

    private fun insert(table: Table, input: JsonObject, upsert: Boolean, caller: Caller): JsonObject {
        input.keys.forEach {
            if (it !in table.columns) throw restError(400, "PGRST204", "Could not find the '$it' column of '${table.name}' in the schema cache")
        }
        val defaults = buildMap<String, JsonElement> {
            if ("id" in table.columns) put("id", JsonPrimitive(UUID.randomUUID().toString()))
            if ("created_at" in table.columns) put("created_at", JsonPrimitive(standIn.now()))
            if ("updated_at" in table.columns) put("updated_at", JsonPrimitive(standIn.now()))
        }
        val row = JsonObject(defaults + input)
        if (!table.mayWrite(caller.userId, row)) throw rowSecurity(table)
        val existing = table.rows.indexOfFirst { old -> table.key.all { old.text(it) == row.text(it) } }
        if (existing >= 0) {
            if (!upsert) throw restError(409, "23505", "duplicate key value violates unique constraint \"${table.name}_pkey\"")
            if (!table.mayWrite(caller.userId, table.rows[existing])) throw rowSecurity(table)
            table.rows[existing] = JsonObject(table.rows[existing] + input + updatedAt(table, input))
            return table.rows[existing]
        }
        table.rows += row
        return row
    }

    private fun updatedAt(table: Table, changes: JsonObject): Map<String, JsonElement> =
        if ("updated_at" in table.columns && "updated_at" !in changes) mapOf("updated_at" to JsonPrimitive(standIn.now())) else emptyMap()

    private fun checkColumn(table: Table, column: String) {
        if (column !in table.columns) throw restError(400, "42703", "column ${table.name}.$column does not exist")
    }

    private fun rowSecurity(table: Table) = restError(403, "42501", "new row violates row-level security policy for table \"${table.name}\"")

    /** PostgREST's order: numbers by value, other values as text, nulls last. */
    private fun compare(a: JsonElement?, b: JsonElement?): Int {
        val x = (a as? JsonPrimitive)?.takeIf { it !is JsonNull }
        val y = (b as? JsonPrimitive)?.takeIf { it !is JsonNull }
        return when {
            x == null && y == null -> 0
            x == null -> 1
            y == null -> -1
            x.doubleOrNull != null && y.doubleOrNull != null && !x.isString -> x.double.compareTo(y.double)
            else -> x.content.compareTo(y.content)
        }
    }

    /** As the database triggers do: a notification for the user about an event or a booking. */
    fun notify(userId: String, type: String, title: String, body: String, eventId: String? = null, bookingId: String? = null) {
        table("notifications").rows += buildJsonObject {
            put("id", UUID.randomUUID().toString()); put("user_id", userId); put("type", type)
            put("title", title); put("body", body); put("event_id", eventId); put("booking_id", bookingId)
            put("is_read", false); put("created_at", standIn.now())
        }
    }

    // ---- seed ----

    /** The data the stand-in starts with: categories, an organizer and his events. */
    fun seed() {
        listOf(
            Triple("music", "Musique", "Music") to "Miziki",
            Triple("culture", "Culture", "Culture") to "Mimeseno",
            Triple("sport", "Sport", "Sport") to "Masano",
        ).forEach { (names, lingala) ->
            table("categories").rows += buildJsonObject {
                put("id", "c0000000-0000-4000-8000-00000000000${table("categories").rows.size + 1}")
                put("slug", names.first); put("name_fr", names.second); put("name_en", names.third); put("name_ln", lingala)
            }
        }
        val organizer = standIn.createUser(ORGANIZER_EMAIL, ORGANIZER_PASSWORD, ORGANIZER_ID)
        table("profiles").rows.replaceAll { row ->
            if (row.text("id") == organizer.id) JsonObject(row + buildJsonObject {
                put("username", "fleuve.events"); put("display_name", "Fleuve Events"); put("city", "Kinshasa")
            }) else row
        }
        fun event(id: String, title: String, days: Long, status: String, visibility: String, city: String, venue: String, price: Double?) {
            table("events").rows += buildJsonObject {
                put("id", id); put("organizer_id", organizer.id); put("category_id", "c0000000-0000-4000-8000-000000000001")
                put("title", title); put("status", status); put("visibility", visibility)
                put("starts_at", Instant.now().plus(days, ChronoUnit.DAYS).truncatedTo(ChronoUnit.HOURS).toString())
                put("timezone", "Africa/Kinshasa"); put("city", city); put("venue_name", venue); put("country_code", "CD")
                put("is_free", price == null); put("price", price); put("currency", if (price == null) null else "USD")
                put("created_at", standIn.now())
            }
        }
        event(EVENT_CONCERT, "Rumba au Fleuve", 3, "published", "public", "Kinshasa", "Stade des Martyrs", 20.0)
        event(EVENT_FILM, "Festival du film de Gombe", 7, "published", "public", "Kinshasa", "Halle de la Gombe", null)
        event(EVENT_MARATHON, "Marathon du Katanga", 12, "published", "public", "Lubumbashi", "Place de la Poste", 5.0)
        event(EVENT_DRAFT, "Soirée jazz en préparation", 20, "draft", "public", "Kinshasa", "Jazz Club", 10.0)
        event(EVENT_PRIVATE, "Dîner privé des mécènes", 9, "published", "private", "Kinshasa", "Résidence du fleuve", 50.0)
        // The concert's cover, a plain placeholder image, in the public event-media bucket.
        val cover = "${organizer.id}/$EVENT_CONCERT/images/cover.png"
        standIn.objects["event-media/$cover"] = "image/png" to
            checkNotNull(javaClass.getResourceAsStream("event-cover.png")).use { it.readBytes() }
        table("event_media").rows += buildJsonObject {
            put("id", UUID.randomUUID().toString()); put("event_id", EVENT_CONCERT); put("storage_path", cover)
            put("media_type", "image"); put("sort_order", 0); put("created_at", standIn.now())
        }
        // The legal documents, in French, English and Lingala: the terms (whose 2025 version
        // replaced the 2024 one) and the privacy policy.
        listOf(
            listOf("terms", "2024-06", "2024-06-01") to listOf("Conditions d’utilisation", "Terms of use", "Mibeko ya kosalela"),
            listOf("terms", "2025-01", "2025-01-15") to listOf("Conditions d’utilisation", "Terms of use", "Mibeko ya kosalela"),
            listOf("privacy", "2025-01", "2025-01-15") to listOf("Politique de confidentialité", "Privacy policy", "Politique ya bomengo"),
        ).forEach { (version, titles) ->
            listOf("fr", "en", "ln").forEachIndexed { index, language ->
                table("legal_document_versions").rows += buildJsonObject {
                    put("document_version_id", UUID.randomUUID().toString()); put("document_code", version[0])
                    put("version", version[1]); put("language_code", language); put("title", titles[index])
                    put("content_text", "${titles[index]} (${version[1]}): ${listOf("En utilisant Fenletix, tu acceptes ce document.", "By using Fenletix, you accept this document.", "Na kosalela Fenletix, ondimi mokanda oyo.")[index]}")
                    put("effective_at", "${version[2]}T00:00:00Z"); put("published_at", "${version[2]}T00:00:00Z")
                }
            }
        }
        // The published events' ticket types (the film festival is free), and one of the draft,
        // set up before it is published.
        fun ticketType(id: String, eventId: String, name: String, price: Double, quantity: Int, sortOrder: Int) {
            table("event_ticket_types").rows += buildJsonObject {
                put("id", id); put("event_id", eventId); put("name", name); put("price", price); put("currency", "USD")
                put("quantity_available", quantity); put("remaining", quantity); put("sort_order", sortOrder); put("is_active", true)
            }
        }
        ticketType(TICKET_TYPE_FILM, EVENT_FILM, "Entrée libre", 0.0, 300, 0)
        ticketType(TICKET_TYPE_CONCERT, EVENT_CONCERT, "Standard", 20.0, 500, 0)
        ticketType(TICKET_TYPE_CONCERT_VIP, EVENT_CONCERT, "VIP", 50.0, 40, 1)
        ticketType(TICKET_TYPE_MARATHON, EVENT_MARATHON, "Dossard", 5.0, 1000, 0)
        ticketType(TICKET_TYPE_DRAFT, EVENT_DRAFT, "Entrée", 10.0, 80, 0)
        // A second organizer with two private events, a paid workshop and a free screening, that
        // only the revenue analytics tests book.
        val analyst = standIn.createUser(ANALYST_EMAIL, ANALYST_PASSWORD)
        listOf(Triple(EVENT_WORKSHOP, "Atelier de production", 15.0), Triple(EVENT_SCREENING, "Projection privée", 0.0)).forEach { (id, title, price) ->
            table("events").rows += buildJsonObject {
                put("id", id); put("organizer_id", analyst.id); put("title", title); put("status", "published"); put("visibility", "private")
                put("starts_at", Instant.now().plus(5, ChronoUnit.DAYS).truncatedTo(ChronoUnit.HOURS).toString()); put("city", "Kinshasa")
                put("is_free", price == 0.0); put("price", price.takeIf { it > 0 }); put("currency", if (price > 0) "USD" else null)
                put("created_at", standIn.now())
            }
        }
        ticketType(TICKET_TYPE_WORKSHOP, EVENT_WORKSHOP, "Atelier", 15.0, 50, 0)
        ticketType(TICKET_TYPE_SCREENING, EVENT_SCREENING, "Entrée libre", 0.0, 50, 0)
    }

    companion object {
        const val ORGANIZER_ID = "0a000000-0000-4000-8000-000000000001"
        const val ORGANIZER_EMAIL = "organizer@fenletix.test"
        const val ORGANIZER_PASSWORD = "organizer-secret"
        const val EVENT_CONCERT = "e0000000-0000-4000-8000-000000000001"
        const val EVENT_FILM = "e0000000-0000-4000-8000-000000000002"
        const val EVENT_MARATHON = "e0000000-0000-4000-8000-000000000003"
        const val EVENT_DRAFT = "e0000000-0000-4000-8000-000000000004"
        const val EVENT_PRIVATE = "e0000000-0000-4000-8000-000000000005"
        const val TICKET_TYPE_CONCERT = "7e000000-0000-4000-8000-000000000001"
        const val TICKET_TYPE_CONCERT_VIP = "7e000000-0000-4000-8000-000000000002"
        const val TICKET_TYPE_FILM = "7e000000-0000-4000-8000-000000000003"
        const val TICKET_TYPE_MARATHON = "7e000000-0000-4000-8000-000000000004"
        const val TICKET_TYPE_DRAFT = "7e000000-0000-4000-8000-000000000005"
        const val ANALYST_EMAIL = "analyst@fenletix.test"
        const val ANALYST_PASSWORD = "analyst-secret"
        const val EVENT_WORKSHOP = "e0000000-0000-4000-8000-000000000006"
        const val EVENT_SCREENING = "e0000000-0000-4000-8000-000000000007"
        const val TICKET_TYPE_WORKSHOP = "7e000000-0000-4000-8000-000000000006"
        const val TICKET_TYPE_SCREENING = "7e000000-0000-4000-8000-000000000007"
    }
}
