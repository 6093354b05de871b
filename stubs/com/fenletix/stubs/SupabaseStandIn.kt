// Stand-in for the Supabase backend, which cannot be had here: one small in-memory HTTP server on
// 127.0.0.1 that answers what supabase-kt sends for the calls the app makes (auth, PostgREST
// tables and RPCs, storage, edge functions). Its tables and keys are the app's data classes
// (StandInTables.kt); its RPCs and functions do their work on the stored rows (StandInRpcs.kt).
// Start it by hand with main() below (see README.md); the tests start it through
// StandInApplication.
package com.fenletix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.util.Base64
import java.util.UUID
import java.util.concurrent.Executors
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** An error the stand-in answers with: an HTTP status and a JSON body. */
class StandInError(val status: Int, val body: JsonObject) : RuntimeException(body.toString())

/** A PostgREST-style error. */
fun restError(status: Int, code: String, message: String) = StandInError(
    status,
    buildJsonObject { put("code", code); put("message", message); put("details", JsonNull); put("hint", JsonNull) },
)

/**
 * The caller of a request: the user named by the access token, or null for the anon key, and the
 * token's sign-in session.
 */
data class Caller(val userId: String?, val sessionId: String? = null) {
    fun require(): String = userId ?: throw restError(401, "42501", "Authentication required")
}

class StandInUser(val id: String, val email: String, var password: String, val createdAt: String)

class SupabaseStandIn(private val key: String = DEFAULT_KEY) {
    /**
     * The signing secret is drawn anew for each instance, unlike a Supabase project's fixed JWT
     * secret, so an access token or signed URL issued before a restart fails its check afterwards:
     * access tokens with 401 JWSInvalidSignature.
     */
    private val secret = UUID.randomUUID().toString().toByteArray()
    private val json = Json { ignoreUnknownKeys = true }
    val users = mutableListOf<StandInUser>()
    /** Each live refresh token's user and sign-in session. */
    private val refreshTokens = mutableMapOf<String, Pair<String, String>>()
    val tables = StandInTables(this)
    val objects = mutableMapOf<String, Pair<String, ByteArray>>()
    val rpcs = StandInRpcs(this)
    private var server: HttpServer? = null

    init {
        tables.seed()
    }

    fun start(port: Int): SupabaseStandIn {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            executor = Executors.newFixedThreadPool(4)
            createContext("/") { exchange -> handle(exchange) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    fun now(): String = Instant.now().toString()

    fun createUser(email: String, password: String, id: String = UUID.randomUUID().toString()): StandInUser {
        val user = StandInUser(id, email.trim().lowercase(), password, now())
        users += user
        // As the database trigger does on sign-up: every user gets a profile row.
        tables.table("profiles").rows += buildJsonObject {
            put("id", user.id)
            put("status", "active")
            put("is_verified", false)
            put("created_at", user.createdAt)
        }
        return user
    }

    private fun handle(exchange: HttpExchange) {
        val (status, body, type) = try {
            synchronized(this) { route(exchange) }
        } catch (error: StandInError) {
            Triple(error.status, error.body.toString().toByteArray(), "application/json")
        } catch (error: Exception) {
            Triple(500, restError(500, "XX000", error.toString()).body.toString().toByteArray(), "application/json")
        }
        exchange.responseHeaders.add("Content-Type", type)
        if (body.isEmpty()) {
            exchange.sendResponseHeaders(status, -1)
        } else {
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        exchange.close()
    }

    private fun route(exchange: HttpExchange): Triple<Int, ByteArray, String> {
        val path = exchange.requestURI.rawPath
        val query = parseQuery(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        val body = exchange.requestBody.readBytes()
        // Public and signed storage objects are fetched without the API key, as by an image loader.
        if (method == "GET" && path.startsWith("/storage/v1/object/public/")) {
            return storageGet(decode(path.removePrefix("/storage/v1/object/public/")), public = true, token = null)
        }
        if (method == "GET" && path.startsWith("/storage/v1/object/sign/")) {
            return storageGet(decode(path.removePrefix("/storage/v1/object/sign/")), public = false, token = query["token"])
        }
        if (exchange.requestHeaders.getFirst("apikey") != key) {
            throw StandInError(401, buildJsonObject { put("message", "Invalid API key") })
        }
        val caller = caller(exchange.requestHeaders.getFirst("Authorization"))
        val result: JsonElement? = when {
            path.startsWith("/auth/v1/") -> auth(method, path.removePrefix("/auth/v1/"), query, body, caller)
            path.startsWith("/rest/v1/rpc/") ->
                rpcs.call(path.removePrefix("/rest/v1/rpc/"), caller, if (body.isEmpty()) JsonObject(emptyMap()) else parse(body).jsonObject)
            path.startsWith("/rest/v1/") -> tables.request(
                method, decode(path.removePrefix("/rest/v1/")), query,
                exchange.requestHeaders.getFirst("Prefer").orEmpty(), if (body.isEmpty()) null else parse(body), caller,
            )
            path.startsWith("/storage/v1/object/") ->
                storage(method, decode(path.removePrefix("/storage/v1/object/")), exchange, body, caller)
            path.startsWith("/functions/v1/") ->
                rpcs.function(path.removePrefix("/functions/v1/"), caller, if (body.isEmpty()) JsonObject(emptyMap()) else parse(body).jsonObject)
            else -> throw restError(404, "PGRST000", "Not found: $path")
        }
        return if (result == null) Triple(204, ByteArray(0), "application/json")
        else Triple(if (method == "POST" && path.startsWith("/rest/v1/") && !path.startsWith("/rest/v1/rpc/")) 201 else 200, result.toString().toByteArray(), "application/json")
    }

    private fun parse(body: ByteArray): JsonElement = json.parseToJsonElement(body.decodeToString())

    private fun decode(value: String) = URLDecoder.decode(value, Charsets.UTF_8)

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&').filter { it.isNotEmpty() }
        .associate { part -> decode(part.substringBefore('=')) to decode(part.substringAfter('=', "")) }

    // ---- auth ----

    private fun auth(method: String, path: String, query: Map<String, String>, body: ByteArray, caller: Caller): JsonElement? {
        val input = if (body.isEmpty()) JsonObject(emptyMap()) else parse(body).jsonObject
        fun field(name: String) = (input[name] as? JsonPrimitive)?.content.orEmpty()
        return when {
            // Sign-up reads only email and password, and any "data" in the body is ignored, so
            // user_metadata stays empty, whereas Supabase Auth keeps that data as the user's
            // metadata.
            method == "POST" && path == "signup" -> {
                val email = field("email").trim().lowercase()
                val password = field("password")
                if (!email.contains('@')) throw authError(400, "validation_failed", "Unable to validate email address: invalid format")
                if (password.length < 6) throw authError(422, "weak_password", "Password should be at least 6 characters.")
                if (users.any { it.email == email }) throw authError(422, "user_already_exists", "User already registered")
                session(createUser(email, password))
            }
            method == "POST" && path == "token" && query["grant_type"] == "password" -> {
                val user = users.firstOrNull { it.email == field("email").trim().lowercase() && it.password == field("password") }
                    ?: throw authError(400, "invalid_credentials", "Invalid login credentials")
                session(user)
            }
            method == "POST" && path == "token" && query["grant_type"] == "refresh_token" -> {
                val (userId, sessionId) = refreshTokens.remove(field("refresh_token"))
                    ?: throw authError(400, "refresh_token_not_found", "Invalid Refresh Token: Refresh Token Not Found")
                session(users.first { it.id == userId }, sessionId)
            }
            method == "POST" && path == "logout" -> {
                val userId = caller.require()
                // "local" ends the caller's session, "others" the user's other sessions, and
                // "global" (the default) all of them.
                refreshTokens.values.removeAll { (owner, sessionId) ->
                    owner == userId && when (query["scope"]) {
                        "local" -> sessionId == caller.sessionId
                        "others" -> sessionId != caller.sessionId
                        else -> true
                    }
                }
                null
            }
            method == "GET" && path == "user" -> userJson(users.first { it.id == caller.require() })
            // Only "password" is read from the body, and an email or data sent here is ignored,
            // whereas Supabase Auth updates those too.
            method == "PUT" && path == "user" -> {
                val user = users.first { it.id == caller.require() }
                input.text("password")?.let { password ->
                    if (password.length < 6) throw authError(422, "weak_password", "Password should be at least 6 characters.")
                    if (password == user.password) {
                        throw authError(422, "same_password", "New password should be different from the old password.")
                    }
                    user.password = password
                }
                userJson(user)
            }
            else -> throw authError(404, "not_found", "Not found: $path")
        }
    }

    private fun authError(status: Int, code: String, message: String) = StandInError(
        status,
        buildJsonObject { put("code", status); put("error_code", code); put("msg", message) },
    )

    /** A new session for the user, or the next tokens of a refreshed one. */
    private fun session(user: StandInUser, sessionId: String = UUID.randomUUID().toString()): JsonObject {
        val refresh = UUID.randomUUID().toString()
        refreshTokens[refresh] = user.id to sessionId
        val issued = Instant.now().epochSecond
        return buildJsonObject {
            put("access_token", accessToken(user, sessionId, issued))
            put("token_type", "bearer")
            put("expires_in", 3600)
            put("expires_at", issued + 3600)
            put("refresh_token", refresh)
            put("user", userJson(user))
        }
    }

    private fun userJson(user: StandInUser) = buildJsonObject {
        put("id", user.id)
        put("aud", "authenticated")
        put("role", "authenticated")
        put("email", user.email)
        put("email_confirmed_at", user.createdAt)
        put("created_at", user.createdAt)
        put("updated_at", user.createdAt)
        put("app_metadata", buildJsonObject { put("provider", "email") })
        put("user_metadata", JsonObject(emptyMap()))
    }

    /** A signed JWT (HS256) whose subject is the user. */
    private fun accessToken(user: StandInUser, sessionId: String, issued: Long): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = encoder.encodeToString(
            buildJsonObject {
                put("sub", user.id)
                put("session_id", sessionId)
                put("email", user.email)
                put("role", "authenticated")
                put("aud", "authenticated")
                put("iat", issued)
                put("exp", issued + 3600)
            }.toString().toByteArray(),
        )
        return "$header.$payload.${encoder.encodeToString(sign("$header.$payload"))}"
    }

    fun sign(text: String): ByteArray = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(secret, "HmacSHA256"))
        doFinal(text.toByteArray())
    }

    private fun caller(authorization: String?): Caller {
        val token = authorization?.removePrefix("Bearer ")?.trim() ?: return Caller(null)
        // The anon key here is a plain string, matched by equality, whereas a Supabase anon key is
        // a JWT with role anon that is verified like any other token.
        if (token == key) return Caller(null)
        val parts = token.split('.')
        val signature = runCatching { Base64.getUrlDecoder().decode(parts[2]) }.getOrNull()
        if (parts.size != 3 || signature == null || !sign("${parts[0]}.${parts[1]}").contentEquals(signature)) {
            throw restError(401, "PGRST301", "JWSError JWSInvalidSignature")
        }
        val claims = parse(Base64.getUrlDecoder().decode(parts[1])).jsonObject
        if (claims.getValue("exp").jsonPrimitive.content.toLong() < Instant.now().epochSecond) {
            throw restError(401, "PGRST301", "JWT expired")
        }
        return Caller(claims.getValue("sub").jsonPrimitive.content, claims["session_id"]?.jsonPrimitive?.content)
    }

    // ---- storage ----

    private fun storage(method: String, path: String, exchange: HttpExchange, body: ByteArray, caller: Caller): JsonElement {
        return when {
            method == "POST" && path.startsWith("sign/") -> {
                val objectPath = path.removePrefix("sign/")
                val (bucket, name) = objectPath.split('/', limit = 2)
                if (objectPath !in objects) throw storageError(404, "not_found", "Object not found")
                // A payment proof's image is also read by the organizer of the booking's event.
                if (bucket != "payment-proofs" || !rpcs.organizer.organizesProof(name, caller)) ownObject(bucket, name, caller)
                val expiresIn = parse(body).jsonObject["expiresIn"]?.jsonPrimitive?.content?.toLong() ?: 60
                val token = signedToken(objectPath, Instant.now().epochSecond + expiresIn)
                buildJsonObject { put("signedURL", "/object/sign/$objectPath?token=$token") }
            }
            method == "POST" || method == "PUT" -> {
                val (bucket, name) = path.split('/', limit = 2)
                ownObject(bucket, name, caller)
                val upsert = exchange.requestHeaders.getFirst("x-upsert") == "true"
                if (path in objects && !upsert) throw storageError(400, "Duplicate", "The resource already exists")
                objects[path] = (exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream") to body
                buildJsonObject { put("Key", path); put("Id", UUID.randomUUID().toString()) }
            }
            method == "DELETE" -> {
                val bucket = path.trimEnd('/')
                val names = (parse(body).jsonObject["prefixes"] as JsonArray).map { it.jsonPrimitive.content }
                names.forEach { ownObject(bucket, it, caller) }
                JsonArray(
                    names.filter { objects.remove("$bucket/$it") != null }
                        .map { buildJsonObject { put("name", it); put("bucket_id", bucket) } },
                )
            }
            else -> throw storageError(404, "not_found", "Not found")
        }
    }

    private fun storageGet(path: String, public: Boolean, token: String?): Triple<Int, ByteArray, String> {
        val bucket = path.substringBefore('/')
        val allowed = if (public) bucket in PUBLIC_BUCKETS else token != null && validSignedToken(path, token)
        if (!allowed) throw storageError(400, "InvalidSignature", "The signature is invalid or has expired")
        val (type, bytes) = objects[path] ?: throw storageError(404, "not_found", "Object not found")
        return Triple(200, bytes, type)
    }

    private fun signedToken(path: String, expires: Long): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        // The token is "<expiry seconds>.<HMAC of path:expiry>" rather than the JWT that Supabase
        // Storage puts in signed URLs, and validSignedToken still accepts it during the expiry
        // second itself.
        return "$expires.${encoder.encodeToString(sign("$path:$expires"))}"
    }

    private fun validSignedToken(path: String, token: String): Boolean {
        val expires = token.substringBefore('.').toLongOrNull() ?: return false
        return expires >= Instant.now().epochSecond && signedToken(path, expires) == token
    }

    /**
     * Objects are written, and private ones read, by their owner alone: the first path segment is
     * the user id.
     */
    private fun ownObject(bucket: String, name: String, caller: Caller) {
        if (bucket !in BUCKETS) throw storageError(404, "Bucket not found", "Bucket not found")
        if (!name.substringBefore('/').equals(caller.require(), ignoreCase = true)) {
            throw storageError(403, "Unauthorized", "new row violates row-level security policy")
        }
    }

    private fun storageError(status: Int, error: String, message: String) = StandInError(
        status,
        buildJsonObject { put("statusCode", status.toString()); put("error", error); put("message", message) },
    )

    companion object {
        const val DEFAULT_KEY = "fenletix-local-anon-key"
        const val DEFAULT_PORT = 54321
        val PUBLIC_BUCKETS = setOf("event-media", "profile-avatars")
        val BUCKETS = PUBLIC_BUCKETS + setOf("payment-proofs", "fenletix-support", "ticket-identity", "verification-evidence")

        /**
         * Starts the stand-in once per JVM on the port of the setting fenletix.stub.port, unless
         * one already answers there.
         */
        fun startOnce() {
            if (System.getProperty("fenletix.stub.started") != null) return
            val port = System.getProperty("fenletix.stub.port")?.toInt() ?: DEFAULT_PORT
            try {
                SupabaseStandIn(System.getProperty("fenletix.supabase.key") ?: DEFAULT_KEY).start(port)
            } catch (_: BindException) {
                // Already started by hand, or by an earlier Robolectric sandbox of this JVM.
            }
            System.setProperty("fenletix.stub.started", port.toString())
        }
    }
}

fun main() {
    val port = System.getProperty("fenletix.stub.port")?.toInt() ?: SupabaseStandIn.DEFAULT_PORT
    SupabaseStandIn(System.getProperty("fenletix.supabase.key") ?: SupabaseStandIn.DEFAULT_KEY).start(port)
    println("Supabase stand-in on http://127.0.0.1:$port (Ctrl-C stops it)")
}
