// Part of the Supabase stand-in (see SupabaseStandIn.kt): the organizer's event teams (invitations
// by email and token, memberships with a role and a scan right). Each works on the stored rows
// for the caller named by the access token.
package com.fenletix.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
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
}
