// Part of the Supabase stand-in (see SupabaseStandIn.kt): the organizer's RPCs (an event's ticket
// types, the review of payment proofs) and who may read a payment proof's image. Each works on the
// stored rows for the caller named by the access token.
package com.fenletix.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.util.UUID

class StandInOrganizer(private val standIn: SupabaseStandIn) {
    private fun rows(table: String) = standIn.tables.table(table).rows

    /** Writes the changes into the stored row and returns it. */
    private fun update(table: String, row: JsonObject, changes: Map<String, JsonElement>): JsonObject {
        val stored = rows(table)
        return JsonObject(row + changes).also { stored[stored.indexOf(row)] = it }
    }

    private fun badRequest(message: String) = restError(400, "P0001", message)

    /** The event, when the caller organizes it; otherwise the request is refused. */
    private fun organizedEvent(caller: Caller, eventId: String?): JsonObject {
        val me = caller.require()
        val event = standIn.tables.find("events", eventId) ?: throw badRequest("Event not found")
        if (event.text("organizer_id") != me) throw restError(403, "42501", "Only the event organizer can do this")
        return event
    }

    // ---- ticket types ----

    /**
     * Makes the event's ticket types the given list, in its order: known ids are updated, new ones
     * added, and the event's other types made inactive. What is left of a type is its quantity
     * (else the event's capacity, else no limit) less what its bookings already hold.
     */
    fun syncEventTicketTypes(caller: Caller, params: JsonObject): JsonElement {
        val event = organizedEvent(caller, params.text("p_event_id"))
        val eventId = event.text("id")!!
        val given = params["p_ticket_types"]?.jsonArray?.map { it.jsonObject }.orEmpty()
        if (given.any { it.text("name").isNullOrBlank() || (it.text("price")?.toDoubleOrNull() ?: -1.0) < 0 }) {
            throw badRequest("Each ticket type needs a name and a price of zero or more")
        }
        val table = rows("event_ticket_types")
        val ids = given.map { it.text("id") ?: UUID.randomUUID().toString() }
        table.filter { it.text("event_id") == eventId && it.text("id") !in ids }
            .forEach { update("event_ticket_types", it, mapOf("is_active" to JsonPrimitive(false))) }
        given.forEachIndexed { index, type ->
            val id = ids[index]
            val limit = type["quantity_available"]?.jsonPrimitive?.intOrNull ?: event["capacity"]?.jsonPrimitive?.intOrNull
            val booked = rows("booking_items").filter { it.text("ticket_type_id") == id }.sumOf { it.text("quantity")!!.toInt() }
            val row = buildJsonObject {
                put("id", id); put("event_id", eventId)
                listOf("name", "description", "price", "currency", "quantity_available").forEach { put(it, type[it] ?: JsonNull) }
                put("remaining", if (limit == null) Int.MAX_VALUE else maxOf(limit - booked, 0))
                put("sort_order", index); put("is_active", true)
            }
            val old = table.firstOrNull { it.text("id") == id }
            when {
                old == null -> table += row
                old.text("event_id") != eventId -> throw badRequest("Ticket type $id belongs to another event")
                else -> update("event_ticket_types", old, row)
            }
        }
        return JsonNull
    }

    // ---- payment review ----

    /** The proof, its booking and the booking's event, when the caller organizes that event. */
    private fun reviewed(caller: Caller, params: JsonObject): Pair<JsonObject, JsonObject> {
        val proof = standIn.tables.find("payment_proofs", params.text("p_payment_proof_id"))
            ?: throw badRequest("Payment proof not found")
        val booking = standIn.tables.find("bookings", proof.text("booking_id")) ?: throw badRequest("Booking not found")
        organizedEvent(caller, booking.text("event_id"))
        if (proof.text("status") != "pending") throw badRequest("This payment proof has already been reviewed")
        return proof to booking
    }

    /** Approves the proof: the booking is confirmed and its tickets are issued. */
    fun approvePaymentProof(caller: Caller, params: JsonObject): JsonElement {
        val (proof, booking) = reviewed(caller, params)
        update("payment_proofs", proof, mapOf("status" to JsonPrimitive("approved")))
        val confirmed = update("bookings", booking, mapOf("status" to JsonPrimitive("confirmed"), "updated_at" to JsonPrimitive(standIn.now())))
        val tickets = standIn.rpcs.bookings.issueTickets(confirmed)
        standIn.tables.notify(confirmed.text("attendee_id")!!, "payment_approved", "Payment approved",
            "Your payment is approved and your tickets are ready.", confirmed.text("event_id"), confirmed.text("id"))
        return buildJsonObject {
            put("success", true)
            put("payment_proof_id", proof.text("id")); put("booking_id", confirmed.text("id"))
            put("event_id", confirmed.text("event_id")); put("attendee_id", confirmed.text("attendee_id"))
            put("quantity", confirmed.text("quantity")!!.toInt()); put("booking_status", "confirmed"); put("payment_status", "approved")
            put("ticket_count", tickets.size)
            put("ticket_ids", JsonArray(tickets.map { it.getValue("id") }))
        }
    }

    /** Rejects the proof with its reason: the booking awaits a payment again. */
    fun rejectPaymentProof(caller: Caller, params: JsonObject): JsonElement {
        val reason = params.text("p_rejection_reason")?.trim()
        if (reason.isNullOrEmpty()) throw badRequest("A rejection reason is required")
        val (proof, booking) = reviewed(caller, params)
        update("bookings", booking, mapOf("status" to JsonPrimitive("pending_payment"), "updated_at" to JsonPrimitive(standIn.now())))
        standIn.tables.notify(booking.text("attendee_id")!!, "payment_rejected", "Payment rejected", reason, booking.text("event_id"), booking.text("id"))
        return update("payment_proofs", proof, mapOf("status" to JsonPrimitive("rejected"), "rejection_reason" to JsonPrimitive(reason)))
    }

    /** The organizer of the booking's event may read the image of its payment proof. */
    fun organizesProof(name: String, caller: Caller): Boolean = rows("payment_proofs")
        .filter { it.text("proof_storage_path") == name }
        .any { proof ->
            val booking = standIn.tables.find("bookings", proof.text("booking_id"))
            caller.userId != null && standIn.tables.find("events", booking?.text("event_id"))?.text("organizer_id") == caller.userId
        }
}
