// Part of the Supabase stand-in (see SupabaseStandIn.kt): the Postgres functions that the app
// calls through /rest/v1/rpc/<name>, and the edge functions of /functions/v1/<name>. Each one
// works on the stand-in's stored rows, for the caller named by the access token.
package com.fenletix.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.time.Duration
import java.time.Instant
import java.time.OffsetDateTime
import java.util.UUID
import kotlin.math.max

class StandInRpcs(private val standIn: SupabaseStandIn) {
    private val support = StandInSupport(standIn)
    private val profiles = StandInProfiles(standIn)
    private val legal = StandInLegal(standIn)
    val bookings = StandInBookings(standIn)
    val organizer = StandInOrganizer(standIn)
    private val tickets = StandInTickets(standIn)
    private val team = StandInTeam(standIn)
    private val rpcs = mapOf<String, (Caller, JsonObject) -> JsonElement>(
        "get_fenletix_recommendations_v2" to ::recommendations,
        "get_fenletix_personalization_confidence" to ::personalizationConfidence,
        "fenletix_support_faq" to support::supportFaq,
        "fenletix_create_support_case" to support::createSupportCase,
        "fenletix_send_support_message" to support::sendSupportMessage,
        "fenletix_ai_record_feedback" to support::aiRecordFeedback,
        "fenletix_ai_escalate_to_support" to support::aiEscalateToSupport,
        "fenletix_get_active_verification_request_id" to support::activeVerificationRequestId,
        "fenletix_create_verification_request_v3" to support::createVerificationRequest,
        "fenletix_update_verification_request_v2" to support::updateVerificationRequest,
        "fenletix_submit_verification_request" to support::submitVerificationRequest,
        "fenletix_cancel_verification_draft" to support::cancelVerificationDraft,
        "fenletix_toggle_follow" to profiles::toggleFollow,
        "fenletix_profile_social_stats" to profiles::socialStats,
        "fenletix_social_connections" to profiles::socialConnections,
        "fenletix_get_following_privacy" to profiles::followingPrivacy,
        "fenletix_set_following_privacy" to profiles::setFollowingPrivacy,
        "is_fenletix_username_available" to profiles::usernameAvailable,
        "legal_get_required_documents" to legal::requiredDocuments,
        "legal_acknowledge_current_documents" to legal::acknowledgeCurrentDocuments,
        "fenletix_event_social_stats" to bookings::eventSocialStats,
        "fenletix_toggle_event_like" to bookings::toggleEventLike,
        "submit_event_report" to bookings::submitEventReport,
        "create_mixed_ticket_booking" to bookings::createMixedBooking,
        "submit_payment_proof" to bookings::submitPaymentProof,
        "get_my_ticket_security" to bookings::ticketSecurity,
        "set_ticket_selfie" to bookings::setTicketSelfie,
        "sync_event_ticket_types" to organizer::syncEventTicketTypes,
        "approve_payment_proof" to organizer::approvePaymentProof,
        "reject_payment_proof" to organizer::rejectPaymentProof,
        "bind_ticket_device" to tickets::bindTicketDevice,
        "search_ticket_transfer_recipient" to tickets::searchRecipient,
        "transfer_my_ticket" to tickets::transferMyTicket,
        "invite_event_team_member" to team::inviteEventTeamMember,
        "list_event_team" to team::listEventTeam,
        "list_event_team_invitations" to team::listEventTeamInvitations,
        "list_my_event_team_invitations" to team::listMyEventTeamInvitations,
        "list_my_assigned_events" to team::listMyAssignedEvents,
        "accept_event_team_invitation_by_id" to team::acceptInvitation,
        "decline_event_team_invitation_by_id" to team::declineInvitation,
        "revoke_event_team_invitation" to team::revokeInvitation,
        "revoke_event_team_member" to team::revokeMember,
        "update_event_team_member" to team::updateMember,
        "fenletix_organizer_revenue_analytics" to team::revenueAnalytics,
        "fenletix_organizer_revenue_analytics_range" to team::revenueAnalyticsRange,
        "register_push_device_token" to ::registerPushDeviceToken,
    )
    private val functions = mapOf<String, (Caller, JsonObject) -> JsonElement>(
        "fenletix-presence" to ::presence,
        "fenletix-support-ai" to support::supportAi,
        "fenletix-ticket-entry-token" to tickets::entryToken,
        "fenletix-secure-ticket-scan" to team::secureTicketScan,
    )

    fun call(name: String, caller: Caller, params: JsonObject): JsonElement =
        (rpcs[name] ?: throw restError(404, "PGRST202", "Could not find the function public.$name in the schema cache"))(caller, params)

    fun function(name: String, caller: Caller, body: JsonObject): JsonElement =
        (functions[name] ?: throw restError(404, "NOT_FOUND", "Requested function was not found"))(caller, body)

    private fun rows(table: String) = standIn.tables.table(table).rows

    // ---- recommendations ----

    /** How much each kind of interaction tells of a user's interest in an event. */
    private val interestWeights = mapOf(
        "impression" to 0.1, "open" to 1.0, "dwell" to 1.0, "share" to 2.0, "like" to 2.0, "unlike" to -2.0,
        "favorite" to 3.0, "unfavorite" to -3.0, "booking_started" to 2.0, "booking_created" to 4.0, "ticket_acquired" to 5.0,
    )

    /** Interest per event, from the user's interactions and saved favorites; never below zero. */
    private fun interest(userId: String?): Map<String, Double> {
        val points = mutableMapOf<String, Double>()
        rows("user_event_interactions").filter { userId == null || it.text("user_id") == userId }.forEach {
            val eventId = it.text("event_id") ?: return@forEach
            points[eventId] = (points[eventId] ?: 0.0) + (interestWeights[it.text("event_type")] ?: 0.0)
        }
        if (userId != null) rows("favorites").filter { it.text("user_id") == userId }.forEach {
            val eventId = it.text("event_id")!!
            points[eventId] = (points[eventId] ?: 0.0) + 3.0
        }
        return points.mapValues { max(it.value, 0.0) }.filterValues { it > 0.0 }
    }

    /** Ranks the upcoming published public events for the caller, with each part of the score. */
    private fun recommendations(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val surface = params["p_surface"]?.jsonPrimitive?.content ?: "home"
        val limit = params["p_limit"]?.jsonPrimitive?.int ?: 40
        val now = Instant.now()
        val events = rows("events").filter {
            it.text("status") == "published" && it.text("visibility") == "public" &&
                OffsetDateTime.parse(it.text("ends_at") ?: it.text("starts_at")).toInstant().isAfter(now)
        }
        val mine = interest(me)
        val total = mine.values.sum()
        val everyone = interest(null)
        val busiest = everyone.values.maxOrNull() ?: 0.0
        fun share(column: String, event: JsonObject) = if (total == 0.0) 0.0 else
            mine.filterKeys { id -> standIn.tables.find("events", id)?.text(column) == event.text(column) }.values.sum() / total
        val requestId = UUID.randomUUID().toString()
        return JsonArray(events.map { event ->
            val id = event.text("id")!!
            val days = Duration.between(now, OffsetDateTime.parse(event.text("starts_at")).toInstant()).toHours() / 24.0
            val ageDays = event.text("created_at")?.let { Duration.between(Instant.parse(it), now).toHours() / 24.0 } ?: 30.0
            val parts = linkedMapOf(
                "category" to 0.30 * share("category_id", event),
                "organizer" to 0.15 * share("organizer_id", event),
                "event" to 0.15 * (if (total == 0.0) 0.0 else (mine[id] ?: 0.0) / total),
                "city" to 0.10 * share("city", event),
                "popular" to 0.10 * (if (busiest == 0.0) 0.0 else (everyone[id] ?: 0.0) / busiest),
                "quality" to 0.05 * (if (rows("event_media").any { it.text("event_id") == id }) 1.0 else 0.5),
                "fresh" to 0.05 * (1.0 - ageDays / 30.0).coerceIn(0.0, 1.0),
                "soon" to 0.10 / (1.0 + days / 7.0),
                "explore" to (if (id in mine) 0.0 else if (surface == "explore") 0.10 else 0.03),
            )
            buildJsonObject {
                put("event_id", id)
                put("score", parts.values.sum())
                put("reason", parts.maxBy { it.value }.key)
                put("category_affinity", parts.getValue("category"))
                put("organizer_affinity", parts.getValue("organizer"))
                put("event_affinity", parts.getValue("event"))
                put("city_affinity", parts.getValue("city"))
                put("engagement_score", parts.getValue("popular"))
                put("quality_score", parts.getValue("quality"))
                put("freshness_score", parts.getValue("fresh"))
                put("time_score", parts.getValue("soon"))
                put("exploration_score", parts.getValue("explore"))
                put("algorithm_version", "standin-v1")
                put("recommendation_request_id", requestId)
            }
        }.sortedByDescending { it.getValue("score").jsonPrimitive.content.toDouble() }.take(limit))
    }

    /** How much the caller's own signals can be trusted to personalise the ranking. */
    private fun personalizationConfidence(caller: Caller, params: JsonObject): JsonElement {
        val mine = interest(caller.require())
        val points = mine.values.sum()
        val confidence = (points / 20.0).coerceAtMost(1.0)
        return JsonArray(listOf(buildJsonObject {
            put("confidence", confidence)
            put("signal_points", points)
            put("unique_events", mine.size)
            put("maturity", if (confidence < 0.2) "cold" else if (confidence < 0.6) "warming" else "established")
        }))
    }

    // ---- presence ----

    /** Records when the signed-in caller was last seen, and from where. */
    private fun presence(caller: Caller, body: JsonObject): JsonElement {
        val seen = buildJsonObject {
            put("user_id", caller.require())
            put("source", body["source"]?.jsonPrimitive?.content ?: "app")
            put("last_seen_at", standIn.now())
        }
        val presence = rows("user_presence")
        presence.removeAll { it.text("user_id") == caller.userId }
        presence += seen
        return seen
    }

    // ---- push ----

    /** Stores the caller's push token for one device: one row per user and device, a new token replacing the old. */
    private fun registerPushDeviceToken(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        fun param(name: String) = params[name]?.jsonPrimitive?.content
        val deviceId = param("p_device_id") ?: "android"
        val device = buildJsonObject {
            put("user_id", me)
            put("device_id", deviceId)
            put("device_token", param("p_device_token"))
            put("app_bundle_id", param("p_app_bundle_id"))
            put("environment", param("p_environment"))
            put("locale", param("p_locale"))
            put("updated_at", standIn.now())
        }
        val devices = rows("push_devices")
        devices.removeAll { it.text("user_id") == me && it.text("device_id") == deviceId }
        devices += device
        return device
    }
}
