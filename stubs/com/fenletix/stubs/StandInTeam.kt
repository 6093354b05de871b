// Part of the Supabase stand-in (see SupabaseStandIn.kt): the organizer's event teams (invitations
// by email and token, memberships with a role and a scan right) and what rests on them: the
// revenue analytics computed from the stored bookings, tickets and payment proofs of the
// caller's events, and the entry scan of the tickets' entry tokens (issued as StandInTickets.kt
// says) by the organizer or a team member who may scan. Each works on the stored rows for the
// caller named by the access token.
package com.fenletix.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.int
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.UUID

class StandInTeam(private val standIn: SupabaseStandIn) {
    private class Invitation(
        val id: String, val eventId: String, val email: String, val role: String, val canScan: Boolean,
        val token: String, val createdAt: String, val expiresAt: Instant, var status: String = "pending",
    ) {
        /** A pending invitation past its expiry reads as expired. */
        val state get() = if (status == "pending" && expiresAt.isBefore(Instant.now())) "expired" else status
    }

    private class Membership(val id: String, val eventId: String, val userId: String, var role: String, var canScan: Boolean, var status: String = "active")

    private val invitations = mutableListOf<Invitation>()
    private val memberships = mutableListOf<Membership>()

    private fun badRequest(message: String) = restError(400, "P0001", message)

    private fun event(id: String?) = standIn.tables.find("events", id) ?: throw badRequest("Event not found")

    private fun email(userId: String) = standIn.users.first { it.id == userId }.email

    private fun activeMembership(eventId: String?, userId: String) =
        memberships.firstOrNull { it.eventId == eventId && it.userId == userId && it.status == "active" }

    /** Whether the user may scan the event's tickets: its organizer, or an active member with the scan right. */
    fun mayScan(eventId: String?, userId: String) =
        event(eventId).text("organizer_id") == userId || activeMembership(eventId, userId)?.canScan == true

    /** Only the event's organizer or one of its active managers may see or change its team. */
    private fun requireTeamManager(eventId: String?, userId: String): JsonObject {
        val event = event(eventId)
        if (event.text("organizer_id") != userId && activeMembership(eventId, userId)?.role != "manager") {
            throw restError(403, "42501", "Only the event organizer or a manager can manage this team")
        }
        return event
    }

    private fun role(params: JsonObject) = params.text("p_role").takeIf { it == "scanner" || it == "manager" }
        ?: throw badRequest("Invalid role: expected scanner or manager")

    private fun JsonObject.flag(name: String) = this[name]?.jsonPrimitive?.boolean == true

    fun inviteEventTeamMember(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val event = requireTeamManager(params.text("p_event_id"), me)
        val eventId = event.text("id")!!
        val address = params.text("p_email")?.trim()?.lowercase().orEmpty()
        if (address.isEmpty()) throw badRequest("Email is required")
        if (!Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(address)) throw badRequest("Invalid email address")
        val role = role(params)
        val invitee = standIn.users.firstOrNull { it.email == address }
        if (invitee?.id == event.text("organizer_id")) throw badRequest("Event organizer cannot invite themselves")
        if (invitee != null && activeMembership(eventId, invitee.id) != null) throw badRequest("User is already an active member of this event team")
        if (invitations.any { it.eventId == eventId && it.email == address && it.state == "pending" }) {
            throw badRequest("A pending invitation already exists for this email")
        }
        val invitation = Invitation(
            UUID.randomUUID().toString(), eventId, address, role, params.flag("p_can_scan_tickets"),
            UUID.randomUUID().toString(), standIn.now(), Instant.now().plus(7, ChronoUnit.DAYS),
        )
        invitations += invitation
        return JsonArray(listOf(buildJsonObject {
            put("invitation_id", invitation.id)
            put("invitation_token", invitation.token)
            put("invited_email", address)
            put("invitation_expires_at", invitation.expiresAt.toString())
            put("auto_accepted", false)
        }))
    }

    fun listEventTeam(caller: Caller, params: JsonObject): JsonElement {
        val eventId = requireTeamManager(params.text("p_event_id"), caller.require()).text("id")
        return JsonArray(memberships.filter { it.eventId == eventId }.map { member ->
            val profile = standIn.tables.find("profiles", member.userId)
            buildJsonObject {
                put("membership_id", member.id)
                put("user_id", member.userId)
                put("username", profile?.text("username"))
                put("display_name", profile?.text("display_name"))
                put("role", member.role)
                put("can_scan_tickets", member.canScan)
                put("status", member.status)
            }
        })
    }

    fun listEventTeamInvitations(caller: Caller, params: JsonObject): JsonElement {
        val eventId = requireTeamManager(params.text("p_event_id"), caller.require()).text("id")
        return JsonArray(invitations.filter { it.eventId == eventId }.map {
            buildJsonObject {
                put("invitation_id", it.id)
                put("invited_email", it.email)
                put("role", it.role)
                put("can_scan_tickets", it.canScan)
                put("expires_at", it.expiresAt.toString())
                put("status", it.state)
            }
        })
    }

    /** The pending invitations addressed to the caller's email. */
    fun listMyEventTeamInvitations(caller: Caller, params: JsonObject): JsonElement {
        val address = email(caller.require())
        return JsonArray(invitations.filter { it.email == address && it.state == "pending" }.map {
            val event = event(it.eventId)
            buildJsonObject {
                put("invitation_id", it.id)
                put("event_id", it.eventId)
                put("event_title", event.text("title"))
                put("organizer_id", event.text("organizer_id"))
                put("role", it.role)
                put("can_scan_tickets", it.canScan)
                put("expires_at", it.expiresAt.toString())
                put("created_at", it.createdAt)
            }
        })
    }

    fun listMyAssignedEvents(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        return JsonArray(memberships.filter { it.userId == me && it.status == "active" }.map {
            val event = event(it.eventId)
            buildJsonObject {
                put("membership_id", it.id)
                put("event_id", it.eventId)
                put("event_title", event.text("title"))
                put("starts_at", event.text("starts_at"))
                put("role", it.role)
                put("can_scan_tickets", it.canScan)
            }
        })
    }

    /** A pending invitation addressed to the caller, which the caller answers. */
    private fun myPendingInvitation(caller: Caller, params: JsonObject): Pair<String, Invitation> {
        val me = caller.require()
        val invitation = invitations.firstOrNull { it.id == params.text("p_invitation_id") && it.email == email(me) }
            ?: throw badRequest("Invitation not found")
        if (invitation.state != "pending") throw badRequest("Invitation is no longer pending (${invitation.state})")
        return me to invitation
    }

    /** Accepting makes the caller an active member of the event's team, with the invitation's role and scan right. */
    fun acceptInvitation(caller: Caller, params: JsonObject): JsonElement {
        val (me, invitation) = myPendingInvitation(caller, params)
        invitation.status = "accepted"
        val member = memberships.firstOrNull { it.eventId == invitation.eventId && it.userId == me }
            ?.apply { role = invitation.role; canScan = invitation.canScan; status = "active" }
            ?: Membership(UUID.randomUUID().toString(), invitation.eventId, me, invitation.role, invitation.canScan).also { memberships += it }
        return buildJsonObject {
            put("membership_id", member.id)
            put("event_id", member.eventId)
            put("role", member.role)
            put("can_scan_tickets", member.canScan)
        }
    }

    fun declineInvitation(caller: Caller, params: JsonObject): JsonElement {
        myPendingInvitation(caller, params).second.status = "declined"
        return JsonPrimitive(true)
    }

    fun revokeInvitation(caller: Caller, params: JsonObject): JsonElement {
        val invitation = invitations.firstOrNull { it.id == params.text("p_invitation_id") } ?: throw badRequest("Invitation not found")
        requireTeamManager(invitation.eventId, caller.require())
        if (invitation.state != "pending") throw badRequest("Invitation is no longer pending (${invitation.state})")
        invitation.status = "revoked"
        return JsonPrimitive(true)
    }

    private fun managedMembership(caller: Caller, params: JsonObject): Membership {
        val member = memberships.firstOrNull { it.id == params.text("p_membership_id") } ?: throw badRequest("Membership not found")
        requireTeamManager(member.eventId, caller.require())
        return member
    }

    fun revokeMember(caller: Caller, params: JsonObject): JsonElement {
        managedMembership(caller, params).status = "revoked"
        return JsonPrimitive(true)
    }

    fun updateMember(caller: Caller, params: JsonObject): JsonElement {
        val member = managedMembership(caller, params)
        member.role = role(params)
        member.canScan = params.flag("p_can_scan_tickets")
        member.status = if (params.flag("p_active")) "active" else "revoked"
        return JsonPrimitive(true)
    }

    // ---- revenue analytics ----

    private fun rows(table: String) = standIn.tables.table(table).rows

    /** The bookings made in [from, to); from is null for all time. */
    private class Window(val from: Instant?, val to: Instant) {
        operator fun contains(at: Instant) = (from == null || !at.isBefore(from)) && at.isBefore(to)

        /** The window of the same length just before this one; none before all time. */
        val previous get() = from?.let { Window(it.minus(Duration.between(it, to)), it) }
    }

    /** The analytics of a named period: all time, or the last N days ("30d"). */
    fun revenueAnalytics(caller: Caller, params: JsonObject): JsonElement {
        val period = params.text("p_period") ?: "30d"
        val now = Instant.now()
        val window = when {
            period == "all" -> Window(null, now)
            Regex("[1-9][0-9]{0,3}d").matches(period) -> Window(now.minus(period.dropLast(1).toLong(), ChronoUnit.DAYS), now)
            else -> throw badRequest("Invalid period: $period")
        }
        return revenue(caller.require(), period, params.text("p_event_id"), window)
    }

    /** The analytics of a custom [p_from, p_to) range. */
    fun revenueAnalyticsRange(caller: Caller, params: JsonObject): JsonElement {
        fun instant(name: String) = params.text(name)?.let { runCatching { Instant.parse(it) }.getOrNull() }
            ?: throw badRequest("A valid $name is required")
        val window = Window(instant("p_from"), instant("p_to"))
        if (!window.from!!.isBefore(window.to)) throw badRequest("p_from must be before p_to")
        return revenue(caller.require(), params.text("p_period") ?: "custom", params.text("p_event_id"), window)
    }

    /**
     * Sums the bookings of the caller's events (or of one of them) made in the window, beside the
     * window just before it: revenue of the confirmed bookings per currency, the booking funnel
     * (payment review and rejection read off the payment proofs), each event's figures with its
     * tickets issued and scanned, the best events and the confirmed sales per day.
     */
    private fun revenue(me: String, period: String, eventId: String?, window: Window): JsonElement {
        val events = rows("events").filter { it.text("organizer_id") == me && (eventId == null || it.text("id") == eventId) }
        if (eventId != null && events.isEmpty()) throw restError(403, "42501", "Only the event organizer can read its analytics")
        val eventById = events.associateBy { it.text("id") }
        val bookings = rows("bookings").filter { it.text("event_id") in eventById }
        val proofs = rows("payment_proofs").groupBy({ it.text("status") }, { it.text("booking_id") })
        fun JsonObject.at() = Instant.parse(text("created_at"))
        fun JsonObject.confirmed() = text("status") == "confirmed"
        fun JsonObject.currency() = text("currency") ?: eventById[text("event_id")]?.text("currency") ?: "USD"
        fun JsonObject.amount() = text("amount_expected")?.toDouble() ?: 0.0
        fun List<JsonObject>.tickets() = sumOf { it.text("quantity")!!.toInt() }
        fun List<JsonObject>.within(window: Window?) = if (window == null) emptyList() else filter { it.at() in window }
        fun rate(part: Int, whole: Int) = if (whole == 0) 0.0 else part * 100.0 / whole
        val current = bookings.within(window)
        val previous = bookings.within(window.previous)

        val totals = (current + previous).filter { it.confirmed() }.map { it.currency() }.distinct().sorted().map { currency ->
            val sold = current.filter { it.confirmed() && it.currency() == currency }
            val before = previous.filter { it.confirmed() && it.currency() == currency }
            val revenue = sold.sumOf { it.amount() }
            val previousRevenue = before.sumOf { it.amount() }
            buildJsonObject {
                put("currency", currency); put("revenue", revenue); put("confirmed_bookings", sold.size); put("tickets_sold", sold.tickets())
                put("average_order_value", if (sold.isEmpty()) 0.0 else revenue / sold.size)
                put("previous_revenue", previousRevenue); put("previous_confirmed_bookings", before.size); put("previous_tickets_sold", before.tickets())
                put("revenue_change_percent", if (previousRevenue == 0.0) null else (revenue - previousRevenue) * 100 / previousRevenue)
            }
        }
        val funnel = buildJsonObject {
            put("booking_requests", current.size); put("confirmed_bookings", current.count { it.confirmed() })
            put("payment_review", current.count { it.text("id") in proofs["pending"].orEmpty() })
            put("pending_payment", current.count { it.text("status") == "pending_payment" })
            put("rejected", current.count { !it.confirmed() && (it.text("status") == "rejected" || it.text("id") in proofs["rejected"].orEmpty()) })
            put("cancelled", current.count { it.text("status") == "cancelled" })
            put("conversion_rate", rate(current.count { it.confirmed() }, current.size))
            put("previous_booking_requests", previous.size); put("previous_confirmed_bookings", previous.count { it.confirmed() })
            put("previous_conversion_rate", if (previous.isEmpty()) null else rate(previous.count { it.confirmed() }, previous.size))
        }
        val stats = events.mapNotNull { event ->
            val id = event.text("id")
            val requested = current.filter { it.text("event_id") == id }.ifEmpty { return@mapNotNull null }
            val sold = requested.filter { it.confirmed() }
            val allTime = bookings.filter { it.text("event_id") == id && it.confirmed() }
            val booked = requested.map { it.text("id") }.toSet()
            val tickets = rows("tickets").filter { it.text("booking_id") in booked && it.text("status") != "cancelled" }
            val scanned = tickets.count { it.text("used_at") != null }
            val revenue = sold.sumOf { it.amount() }
            buildJsonObject {
                put("event_id", id); put("title", event.text("title")); put("starts_at", event.text("starts_at")); put("ends_at", event.text("ends_at"))
                put("currency", event.text("currency") ?: requested.first().currency()); put("is_free", event.text("is_free") == "true")
                put("revenue", revenue); put("confirmed_bookings", sold.size); put("tickets_sold", sold.tickets())
                put("average_order_value", if (sold.isEmpty()) 0.0 else revenue / sold.size)
                put("booking_requests", requested.size); put("conversion_rate", rate(sold.size, requested.size))
                put("issued_tickets", tickets.size); put("scanned_tickets", scanned); put("scan_rate", rate(scanned, tickets.size))
                put("revenue_all_time", allTime.sumOf { it.amount() }); put("bookings_all_time", allTime.size); put("tickets_all_time", allTime.tickets())
            }
        }.sortedByDescending { it.getValue("revenue").jsonPrimitive.double }
            .mapIndexed { index, stat -> JsonObject(stat + ("revenue_rank" to JsonPrimitive(index + 1))) }
        val best = stats.filter { it.getValue("confirmed_bookings").jsonPrimitive.int > 0 }.take(3).map { stat ->
            JsonObject(stat.filterKeys { it in setOf("event_id", "title", "currency", "revenue", "confirmed_bookings", "tickets_sold", "conversion_rate") })
        }
        val daily = current.filter { it.confirmed() }.groupBy { it.at().toString().take(10) to it.currency() }.toSortedMap(compareBy({ it.first }, { it.second }))
            .map { (key, sold) ->
                buildJsonObject {
                    put("day", key.first); put("currency", key.second)
                    put("revenue", sold.sumOf { it.amount() }); put("bookings", sold.size); put("tickets", sold.tickets())
                }
            }
        return buildJsonObject {
            put("period", period); put("from", window.from?.toString()); put("to", window.to.toString())
            put("previous_from", window.previous?.from?.toString()); put("previous_to", window.previous?.to?.toString())
            put("event_id", eventId)
            put("currency_totals", JsonArray(totals)); put("funnel", funnel); put("best_events", JsonArray(best))
            put("events", JsonArray(stats)); put("daily", JsonArray(daily)); put("generated_at", standIn.now())
        }
    }

    // ---- entry scanning ----

    /** A refusal of the scan: an error status whose body holds the code, which is what the app reads. */
    private fun refusal(status: Int, code: String) = StandInError(status, buildJsonObject { put("success", false); put("code", code) })

    /**
     * Admits once the ticket of an entry token (see the top of StandInTickets.kt). The caller must
     * be the event's organizer or a team member with the scan right; the token unexpired and
     * unused; its ticket valid, unused, still held by the user who asked for the token and bound
     * under the token's binding. The ticket and the token are then marked used.
     */
    fun secureTicketScan(caller: Caller, body: JsonObject): JsonElement {
        val me = caller.userId ?: throw refusal(401, "AUTHENTICATION_REQUIRED")
        val entry = rows("ticket_entry_tokens").firstOrNull { it.text("token") == body.text("entry_token") }
            ?: throw refusal(404, "ENTRY_TOKEN_NOT_FOUND")
        val ticket = standIn.tables.find("tickets", entry.text("ticket_id")) ?: throw refusal(404, "TICKET_NOT_FOUND")
        if (!mayScan(ticket.text("event_id"), me)) throw refusal(403, "SCANNER_NOT_AUTHORIZED")
        if (ticket.text("used_at") != null || ticket.text("status") == "used") throw refusal(409, "TICKET_ALREADY_USED")
        if (ticket.text("status") != "valid") throw refusal(409, "TICKET_CANCELLED")
        if (entry.text("used_at") != null) throw refusal(409, "ENTRY_TOKEN_ALREADY_USED")
        if (!Instant.now().isBefore(Instant.parse(entry.text("expires_at")))) throw refusal(410, "ENTRY_TOKEN_EXPIRED")
        val security = rows("ticket_security").firstOrNull { it.text("ticket_id") == ticket.text("id") && it.text("binding_id") == entry.text("binding_id") }
        if (ticket.text("attendee_id") != entry.text("user_id") || security == null) throw refusal(409, "DEVICE_BINDING_INVALID")
        val now = standIn.now()
        rows("tickets")[rows("tickets").indexOf(ticket)] = JsonObject(ticket + buildJsonObject { put("status", "used"); put("used_at", now) })
        rows("ticket_entry_tokens")[rows("ticket_entry_tokens").indexOf(entry)] = JsonObject(entry + buildJsonObject { put("used_at", now) })
        return buildJsonObject {
            put("success", true); put("code", "SECURE_TICKET_VALIDATED")
            put("ticket_id", ticket.text("id")); put("event_id", ticket.text("event_id")); put("event_title", event(ticket.text("event_id")).text("title"))
            put("attendee_id", ticket.text("attendee_id"))
            put("username_snapshot", security.text("username_snapshot")); put("display_name_snapshot", security.text("display_name_snapshot"))
            put("biometry_kind", security.text("biometry_kind")); put("used_at", now); put("access_type", "secure")
        }
    }
}
