// Part of the Supabase stand-in (see SupabaseStandIn.kt): the Postgres functions of the event
// detail, booking and payment jobs. Likes and reports per user; a booking of several ticket types
// (confirmed with its tickets issued when free, else awaiting payment); the payment proof that
// sends a booking to the organizer's review; the selfie that secures a ticket.
package com.fenletix.stubs

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put
import java.util.UUID

/** A row of event_likes: one user's like of an event. */
@Serializable
class EventLike(@SerialName("user_id") val userId: String, @SerialName("event_id") val eventId: String, @SerialName("created_at") val createdAt: String)

/** A row of event_reports: a user's report of an event; a new report of the same event replaces it. */
@Serializable
class EventReport(
    val id: String,
    @SerialName("event_id") val eventId: String,
    @SerialName("reporter_id") val reporterId: String,
    val reason: String,
    val details: String?,
    @SerialName("source_section") val sourceSection: String?,
    @SerialName("recommendation_request_id") val recommendationRequestId: String?,
    @SerialName("algorithm_version") val algorithmVersion: String?,
    val status: String,
    @SerialName("created_at") val createdAt: String,
)

/** A row of booking_items: how many tickets of one type a booking holds, at what unit price. */
@Serializable
class BookingItem(
    @SerialName("booking_id") val bookingId: String,
    @SerialName("ticket_type_id") val ticketTypeId: String,
    val quantity: Int,
    @SerialName("unit_price") val unitPrice: Double,
    val currency: String,
)

/** The selfie column of ticket_security, whose other columns are FenletixTicketSecurityStatus's. */
@Serializable
class TicketSelfie(@SerialName("selfie_path") val selfiePath: String?)

class StandInBookings(private val standIn: SupabaseStandIn) {
    private fun rows(table: String) = standIn.tables.table(table).rows

    private fun find(table: String, id: String?) = standIn.tables.find(table, id)

    /** Replaces a stored row by the same row with the changes. */
    private fun update(table: String, row: JsonObject, vararg changes: Pair<String, JsonElement>): JsonObject {
        val changed = JsonObject(row + changes)
        rows(table)[rows(table).indexOf(row)] = changed
        return changed
    }

    /** What a Postgres function's `raise exception` answers: the code is the message. */
    private fun refuse(code: String): Nothing = throw restError(400, "P0001", code)

    /** An uploaded object of the caller: the first segment of its path is the user id. */
    private fun ownUpload(bucket: String, path: String, me: String) =
        path.substringBefore('/').equals(me, ignoreCase = true) && "$bucket/$path" in standIn.objects

    /** The event of p_event_id, if the caller may see it: published, or their own. */
    private fun visibleEventId(me: String?, params: JsonObject): String =
        find("events", params.text("p_event_id"))
            ?.takeIf { it.text("status") == "published" || it.text("organizer_id") == me }
            ?.text("id") ?: refuse("EVENT_NOT_FOUND")

    // ---- likes and reports ----

    private fun socialStats(me: String?, eventId: String): JsonElement {
        val likes = rows("event_likes").filter { it.text("event_id") == eventId }
        return JsonArray(listOf(buildJsonObject {
            put("likes_count", likes.size)
            put("is_liked", likes.any { it.text("user_id") == me })
        }))
    }

    fun eventSocialStats(caller: Caller, params: JsonObject): JsonElement =
        socialStats(caller.userId, visibleEventId(caller.userId, params))

    fun toggleEventLike(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val eventId = visibleEventId(me, params)
        if (!rows("event_likes").removeIf { it.text("user_id") == me && it.text("event_id") == eventId }) {
            rows("event_likes") += buildJsonObject { put("user_id", me); put("event_id", eventId); put("created_at", standIn.now()) }
        }
        return socialStats(me, eventId)
    }

    fun submitEventReport(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val eventId = visibleEventId(me, params)
        val reason = params.text("p_reason")
        if (reason !in REPORT_REASONS) refuse("INVALID_REPORT_REASON")
        val details = params.text("p_details")?.trim()?.takeIf { it.isNotEmpty() }
        if ((details?.length ?: 0) > 800) refuse("REPORT_DETAILS_TOO_LONG")
        rows("event_reports").removeIf { it.text("reporter_id") == me && it.text("event_id") == eventId }
        val id = UUID.randomUUID().toString()
        rows("event_reports") += buildJsonObject {
            put("id", id); put("event_id", eventId); put("reporter_id", me); put("reason", reason); put("details", details)
            put("source_section", params.text("p_source_section"))
            put("recommendation_request_id", params.text("p_recommendation_request_id"))
            put("algorithm_version", params.text("p_algorithm_version"))
            put("status", "open"); put("created_at", standIn.now())
        }
        return JsonPrimitive(id)
    }

    // ---- bookings ----

    /**
     * Books, for the caller, the quantities of p_items on a published event: each type must be the
     * event's, active and with enough left, all in one currency. What is booked is taken off what
     * is left. A free booking is confirmed with its tickets; any other awaits payment.
     */
    fun createMixedBooking(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val event = find("events", params.text("p_event_id"))?.takeIf { it.text("status") == "published" }
            ?: refuse("EVENT_NOT_AVAILABLE")
        val wanted = linkedMapOf<String, Int>()
        (params["p_items"] as? JsonArray).orEmpty().forEach { item ->
            val line = item.jsonObject
            val typeId = line.text("ticket_type_id") ?: refuse("TICKET_TYPE_NOT_FOUND")
            val quantity = line.text("quantity")?.toIntOrNull()?.takeIf { it > 0 } ?: refuse("INVALID_QUANTITY")
            wanted[typeId] = (wanted[typeId] ?: 0) + quantity
        }
        if (wanted.isEmpty()) refuse("NO_TICKETS_SELECTED")
        val lines = wanted.map { (typeId, quantity) ->
            val type = rows("event_ticket_types").firstOrNull { it.text("id") == typeId && it.text("event_id") == event.text("id") }
                ?: refuse("TICKET_TYPE_NOT_FOUND")
            if (type.text("is_active") == "false") refuse("TICKET_TYPE_INACTIVE")
            if ((type.text("remaining")?.toInt() ?: 0) < quantity) refuse("NOT_ENOUGH_TICKETS")
            type to quantity
        }
        if (lines.map { it.first.text("currency") }.toSet().size > 1) refuse("MIXED_CURRENCIES")
        val amount = lines.sumOf { (type, quantity) -> type.text("price")!!.toDouble() * quantity }
        val now = standIn.now()
        val booking = buildJsonObject {
            put("id", UUID.randomUUID().toString()); put("event_id", event.text("id")); put("attendee_id", me)
            put("quantity", wanted.values.sum()); put("status", if (amount == 0.0) "confirmed" else "pending_payment")
            put("amount_expected", amount); put("currency", lines.first().first.text("currency")); put("organizer_note", JsonNull)
            put("created_at", now); put("updated_at", now)
        }
        lines.forEach { (type, quantity) ->
            update("event_ticket_types", type, "remaining" to JsonPrimitive(type.text("remaining")!!.toInt() - quantity))
            rows("booking_items") += buildJsonObject {
                put("booking_id", booking.text("id")); put("ticket_type_id", type.text("id")); put("quantity", quantity)
                put("unit_price", type.text("price")!!.toDouble()); put("currency", type.text("currency"))
            }
        }
        rows("bookings") += booking
        if (booking.text("status") == "confirmed") issueTickets(booking)
        if (amount == 0.0) {
            standIn.tables.notify(me, "booking_confirmed", "Booking confirmed", "Your tickets for ${event.text("title")} are ready.", event.text("id"), booking.text("id"))
        } else {
            standIn.tables.notify(me, "booking_created", "Booking received", "Send your payment for ${event.text("title")}.", event.text("id"), booking.text("id"))
        }
        return buildJsonObject { put("success", true); put("booking_id", booking.text("id")) }
    }

    /** Issues a booking's tickets, one for each unit of each of its items, valid for entry. */
    fun issueTickets(booking: JsonObject): List<JsonObject> {
        val now = standIn.now()
        val tickets = rows("booking_items").filter { it.text("booking_id") == booking.text("id") }.flatMap { item ->
            val type = find("event_ticket_types", item.text("ticket_type_id"))
            List(item.text("quantity")!!.toInt()) {
                buildJsonObject {
                    put("id", UUID.randomUUID().toString()); put("booking_id", booking.text("id")); put("event_id", booking.text("event_id"))
                    put("attendee_id", booking.text("attendee_id")); put("qr_token", UUID.randomUUID().toString()); put("status", "valid")
                    put("ticket_type_id", item.text("ticket_type_id")); put("ticket_type_name", type?.text("name"))
                    put("ticket_unit_price", item.text("unit_price")!!.toDouble()); put("ticket_currency", item.text("currency"))
                    put("issued_at", now); put("used_at", JsonNull); put("cancelled_at", JsonNull)
                }
            }
        }
        rows("tickets") += tickets
        return tickets
    }

    /**
     * Files the caller's proof of payment of their booking that awaits it: a reference, an image
     * they uploaded to payment-proofs, or both. The proof waits for the organizer, and the booking
     * for the review.
     */
    fun submitPaymentProof(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val booking = find("bookings", params.text("p_booking_id"))?.takeIf { it.text("attendee_id") == me }
            ?: refuse("BOOKING_NOT_FOUND")
        if (booking.text("status") != "pending_payment") refuse("BOOKING_NOT_AWAITING_PAYMENT")
        val provider = params.text("p_provider")?.trim()?.takeIf { it.isNotEmpty() } ?: refuse("PAYMENT_PROVIDER_REQUIRED")
        val reference = params.text("p_transaction_reference")?.trim()?.takeIf { it.isNotEmpty() }
        val path = params.text("p_proof_storage_path")?.trim()?.takeIf { it.isNotEmpty() }
        if (reference == null && path == null) refuse("PAYMENT_EVIDENCE_REQUIRED")
        if (path != null && !ownUpload("payment-proofs", path, me)) refuse("PAYMENT_PROOF_NOT_FOUND")
        val now = standIn.now()
        val proof = buildJsonObject {
            put("id", UUID.randomUUID().toString()); put("booking_id", booking.text("id")); put("provider", provider)
            put("transaction_reference", reference); put("proof_storage_path", path)
            put("amount_claimed", params.text("p_amount_claimed")?.toDouble() ?: booking.text("amount_expected")?.toDouble())
            put("currency", params.text("p_currency") ?: booking.text("currency"))
            put("status", "pending"); put("rejection_reason", JsonNull); put("submitted_at", now); put("created_at", now)
        }
        rows("payment_proofs") += proof
        update("bookings", booking, "status" to JsonPrimitive("payment_review"), "updated_at" to JsonPrimitive(now))
        val event = find("events", booking.text("event_id"))
        standIn.tables.notify(event?.text("organizer_id") ?: me, "payment_submitted", "Payment to review",
            "A payment proof for ${event?.text("title")} awaits your review.", booking.text("event_id"), booking.text("id"))
        return proof
    }

    // ---- ticket security ----

    private fun myTicket(me: String, params: JsonObject) =
        find("tickets", params.text("p_ticket_id"))?.takeIf { it.text("attendee_id") == me } ?: refuse("TICKET_NOT_FOUND")

    /** The caller's ticket's security: its selfie (with who they were when it was taken) and device binding. */
    fun ticketSecurity(caller: Caller, params: JsonObject): JsonElement {
        val ticket = myTicket(caller.require(), params)
        val security = rows("ticket_security").firstOrNull { it.text("ticket_id") == ticket.text("id") } ?: JsonObject(emptyMap())
        return JsonObject(security - "selfie_path" + buildJsonObject {
            put("ticket_id", ticket.text("id")); put("status", ticket.text("status"))
            put("selfie_enrolled", security.text("selfie_path") != null)
            put("device_bound", security.text("binding_id") != null)
        })
    }

    /** Records the selfie the caller uploaded to ticket-identity on their valid ticket, with their profile as it is now. */
    fun setTicketSelfie(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val ticket = myTicket(me, params)
        if (ticket.text("status") != "valid") refuse("TICKET_NOT_VALID")
        val path = params.text("p_storage_path")?.trim().orEmpty()
        if (!ownUpload("ticket-identity", path, me)) refuse("SELFIE_IMAGE_NOT_FOUND")
        val profile = find("profiles", me)
        val selfie = buildJsonObject {
            put("ticket_id", ticket.text("id")); put("selfie_path", path); put("selfie_captured_at", standIn.now())
            put("username_snapshot", profile?.text("username")); put("display_name_snapshot", profile?.text("display_name"))
            put("profile_avatar_path_snapshot", profile?.text("avatar_path"))
        }
        val old = rows("ticket_security").firstOrNull { it.text("ticket_id") == ticket.text("id") }
        if (old == null) rows("ticket_security") += selfie else update("ticket_security", old, *selfie.toList().toTypedArray())
        return ticketSecurity(caller, params)
    }

    companion object {
        val REPORT_REASONS = setOf(
            "misleading_information", "fraud_or_scam", "inappropriate_content", "abusive_behavior", "duplicate_event", "other",
        )
    }
}
