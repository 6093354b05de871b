// Part of the Supabase stand-in (see SupabaseStandIn.kt): the Postgres functions and the edge
// function of the ticket wallet. A ticket secured by its selfie is bound to one phone's key, which
// then signs each request for the short-lived entry token its QR shows; a ticket not yet secured
// may be given to another user, found by username.
//
// The entry token, for the scanner (fenletix-secure-ticket-scan) to check:
// - bind_ticket_device keeps, in ticket_security's public_key_jwk, the phone's EC P-256 public key
//   as a JWK {kty: "EC", crv: "P-256", x, y} (x and y base64url without padding, 32 bytes each),
//   with a new binding_id and its key_id (the key's RFC 7638 thumbprint). A ticket is bound once,
//   and only after its selfie.
// - fenletix-ticket-entry-token takes {ticket_id, binding_id, nonce, signed_at, signature}: the
//   signature is base64url (no padding) of the raw r‖s (64 bytes) ECDSA P-256/SHA-256 signature,
//   by the bound key, of "FENLETIX_ENTRY_V1\n<ticket_id>\n<binding_id>\n<nonce>\n<signed_at>";
//   signed_at is an ISO instant within two minutes of now, and a nonce serves one token.
// - It answers {success: true, token, qr_value, expires_at}: the token a new random UUID, the QR's
//   value "fenletix-entry://<token>", expires_at an ISO instant 60 seconds on.
// - Each token issued is a row of the table ticket_entry_tokens: token, ticket_id, event_id,
//   user_id (the holder who asked), binding_id, nonce, created_at, expires_at, and used_at (null
//   until a scan admits it: a token is for one entry). A token admits while now is before
//   expires_at, used_at is null, and its ticket is still valid, unused, held by user_id and bound
//   under binding_id.
package com.fenletix.stubs

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.math.BigInteger
import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PublicKey
import java.security.Signature
import java.security.spec.ECFieldFp
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.ECPoint
import java.security.spec.ECPublicKeySpec
import java.time.Duration
import java.time.Instant
import java.util.Base64
import java.util.UUID

/** The device key column of ticket_security, beside FenletixTicketSecurityStatus's and the selfie's. */
@Serializable
class TicketDeviceKey(@SerialName("public_key_jwk") val publicKeyJwk: Map<String, String>?)

/** A row of ticket_entry_tokens: one entry token issued for a bound ticket (see the top of this file). */
@Serializable
class TicketEntryToken(
    val token: String,
    @SerialName("ticket_id") val ticketId: String,
    @SerialName("event_id") val eventId: String,
    @SerialName("user_id") val userId: String,
    @SerialName("binding_id") val bindingId: String,
    val nonce: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("expires_at") val expiresAt: String,
    @SerialName("used_at") val usedAt: String?,
)

/** A row of ticket_transfers: a ticket given by one user to another. */
@Serializable
class TicketTransfer(
    val id: String,
    @SerialName("ticket_id") val ticketId: String,
    @SerialName("from_user_id") val fromUserId: String,
    @SerialName("to_user_id") val toUserId: String,
    @SerialName("created_at") val createdAt: String,
)

class StandInTickets(private val standIn: SupabaseStandIn) {
    private fun rows(table: String) = standIn.tables.table(table).rows

    /** What a Postgres function's `raise exception` answers: the code is the message. */
    private fun refuse(code: String): Nothing = throw restError(400, "P0001", code)

    private fun myTicket(me: String, ticketId: String?) =
        standIn.tables.find("tickets", ticketId)?.takeIf { it.text("attendee_id") == me } ?: refuse("TICKET_NOT_FOUND")

    /** A ticket that may still be used: neither scanned nor cancelled. */
    private fun requireUnused(ticket: JsonObject) {
        if (ticket.text("used_at") != null || ticket.text("status") == "used") refuse("TICKET_ALREADY_USED")
        if (ticket.text("status") != "valid") refuse("TICKET_CANCELLED")
    }

    private fun security(ticket: JsonObject) = rows("ticket_security").firstOrNull { it.text("ticket_id") == ticket.text("id") }

    /** The P-256 public key of a JWK, whose point must lie on the curve. */
    private fun publicKey(jwk: JsonObject?): PublicKey {
        if (jwk == null || jwk.text("kty") != "EC" || jwk.text("crv") != "P-256") refuse("PUBLIC_KEY_INVALID")
        val (x, y) = listOf("x", "y").map { name ->
            val bytes = runCatching { Base64.getUrlDecoder().decode(jwk.text(name)) }.getOrNull()
            BigInteger(1, bytes?.takeIf { it.size == 32 } ?: refuse("PUBLIC_KEY_INVALID"))
        }
        val spec = AlgorithmParameters.getInstance("EC").apply { init(ECGenParameterSpec("secp256r1")) }
            .getParameterSpec(ECParameterSpec::class.java)
        val p = (spec.curve.field as ECFieldFp).p
        // y² = x³ + ax + b (mod p)
        if (x >= p || y >= p || y.pow(2).mod(p) != (x.pow(3) + spec.curve.a * x + spec.curve.b).mod(p)) refuse("PUBLIC_KEY_INVALID")
        return KeyFactory.getInstance("EC").generatePublic(ECPublicKeySpec(ECPoint(x, y), spec))
    }

    /** Binds the caller's valid ticket, once its selfie is taken, to their phone's public key. */
    fun bindTicketDevice(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val ticket = myTicket(me, params.text("p_ticket_id"))
        requireUnused(ticket)
        val security = security(ticket)?.takeIf { it.text("selfie_path") != null } ?: refuse("SELFIE_REQUIRED")
        if (security.text("binding_id") != null) refuse("TICKET_ALREADY_BOUND")
        val jwk = params["p_public_key_jwk"] as? JsonObject
        publicKey(jwk)
        val thumbprint = listOf("crv", "kty", "x", "y").joinToString(",", "{", "}") { "\"$it\":\"${jwk!!.text(it)}\"" }
        val bound = JsonObject(security + buildJsonObject {
            put("binding_id", UUID.randomUUID().toString())
            put("key_id", Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(thumbprint.toByteArray())))
            put("biometry_kind", params.text("p_biometry_kind") ?: refuse("BIOMETRY_KIND_REQUIRED"))
            put("device_label", params.text("p_device_label"))
            put("bound_at", standIn.now())
            put("public_key_jwk", jwk!!)
        })
        rows("ticket_security")[rows("ticket_security").indexOf(security)] = bound
        return standIn.rpcs.bookings.ticketSecurity(caller, params)
    }

    /** Issues an entry token for the caller's bound ticket, on a request signed by the bound key (see the top of this file). */
    fun entryToken(caller: Caller, body: JsonObject): JsonElement {
        val me = caller.require()
        val ticket = myTicket(me, body.text("ticket_id"))
        requireUnused(ticket)
        val security = security(ticket)?.takeIf { it.text("selfie_path") != null } ?: refuse("SELFIE_REQUIRED")
        val bindingId = security.text("binding_id") ?: refuse("DEVICE_BINDING_NOT_FOUND")
        if (body.text("binding_id") != bindingId) refuse("DEVICE_BINDING_INVALID")
        val nonce = body.text("nonce")?.takeIf { runCatching { UUID.fromString(it) }.isSuccess } ?: refuse("NONCE_INVALID")
        val signedAt = body.text("signed_at")
        val now = Instant.now()
        val at = runCatching { Instant.parse(signedAt) }.getOrNull() ?: refuse("SIGNED_AT_INVALID")
        if (Duration.between(at, now).abs() > Duration.ofMinutes(2)) refuse("SIGNATURE_EXPIRED")
        if (rows("ticket_entry_tokens").any { it.text("binding_id") == bindingId && it.text("nonce") == nonce }) refuse("NONCE_ALREADY_USED")
        val message = listOf("FENLETIX_ENTRY_V1", ticket.text("id"), bindingId, nonce, signedAt).joinToString("\n")
        val signed = runCatching {
            Signature.getInstance("SHA256withECDSAinP1363Format").run {
                initVerify(publicKey(security["public_key_jwk"] as? JsonObject))
                update(message.toByteArray())
                verify(Base64.getUrlDecoder().decode(body.text("signature")))
            }
        }.getOrDefault(false)
        if (!signed) refuse("SIGNATURE_INVALID")
        val token = UUID.randomUUID().toString()
        val expiresAt = now.plusSeconds(60).toString()
        rows("ticket_entry_tokens") += buildJsonObject {
            put("token", token); put("ticket_id", ticket.text("id")); put("event_id", ticket.text("event_id")); put("user_id", me)
            put("binding_id", bindingId); put("nonce", nonce); put("created_at", now.toString()); put("expires_at", expiresAt)
            put("used_at", JsonNull)
        }
        return buildJsonObject { put("success", true); put("token", token); put("qr_value", "fenletix-entry://$token"); put("expires_at", expiresAt) }
    }

    /** The active users, other than the caller, whose username is p_username (without case or a leading @). */
    fun searchRecipient(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val username = params.text("p_username")?.trim()?.removePrefix("@")?.lowercase()
        return JsonArray(rows("profiles").filter {
            username != null && it.text("username")?.lowercase() == username && it.text("id") != me && it.text("status") == "active"
        }.map {
            buildJsonObject {
                put("id", it.text("id")); put("username", it.text("username")); put("display_name", it.text("display_name"))
                put("is_verified", it["is_verified"] ?: JsonPrimitive(false))
            }
        })
    }

    /**
     * Gives the caller's ticket to the recipient: only a valid, unused ticket that no selfie or
     * phone secures yet. Its QR token is renewed, so the one the giver saw no longer counts.
     */
    fun transferMyTicket(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val ticket = myTicket(me, params.text("p_ticket_id"))
        requireUnused(ticket)
        if (security(ticket)?.let { it.text("selfie_path") != null || it.text("binding_id") != null } == true) refuse("TICKET_IDENTITY_LOCKED")
        val recipient = standIn.tables.find("profiles", params.text("p_recipient_id"))?.takeIf { it.text("status") == "active" }
            ?: refuse("RECIPIENT_NOT_FOUND")
        if (recipient.text("id") == me) refuse("RECIPIENT_IS_OWNER")
        rows("tickets")[rows("tickets").indexOf(ticket)] = JsonObject(ticket + buildJsonObject {
            put("attendee_id", recipient.text("id")); put("qr_token", UUID.randomUUID().toString())
        })
        val transferId = UUID.randomUUID().toString()
        rows("ticket_transfers") += buildJsonObject {
            put("id", transferId); put("ticket_id", ticket.text("id")); put("from_user_id", me); put("to_user_id", recipient.text("id"))
            put("created_at", standIn.now())
        }
        return buildJsonObject {
            put("success", true); put("transfer_id", transferId); put("ticket_id", ticket.text("id"))
            put("recipient_id", recipient.text("id")); put("recipient_username", recipient.text("username"))
        }
    }
}
