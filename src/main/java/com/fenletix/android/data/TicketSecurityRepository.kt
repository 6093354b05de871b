/*
 * Handles per-ticket device security against a Supabase backend: it enrolls a selfie, binds a
 * ticket to a hardware-backed EC key on this device, signs short-lived entry tokens and checks
 * scanned entry QR codes. The expected order is enrollSelfie, then bindCurrentDevice, then
 * generateEntryToken. The last two read the server status first and stop when an earlier step is
 * missing. Keys live in the Android Keystore under one alias per ticket and need biometric or
 * device-credential authentication for each use. Top-level helpers turn the public key into JWK
 * form and DER signatures into the fixed r||s layout sent to the backend.
 */
package com.fenletix.android.data

import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.storage.storage
import io.ktor.client.call.body
import java.math.BigInteger
import java.net.URI
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.PrivateKey
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

/**
 * Holds no per-call state besides the shared client, keystore and JSON settings, so each method
 * rereads server status rather than caching it.
 */
class TicketSecurityRepository {
    private val supabase = FenletixSupabase.client
    /**
     * The Android Keystore must be loaded with a null parameter before aliases can be queried or
     * keys read.
     */
    private val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
    private val json = Json {
        encodeDefaults = true
        explicitNulls = true
        ignoreUnknownKeys = true
    }
    /**
     * Encodes any serializable request object into the JsonObject form that the rpc calls take as
     * parameters.
     */
    private inline fun <reified T> params(value: T) = json.encodeToJsonElement(json.serializersModule.serializer<T>(), value).jsonObject

    // Strong biometrics, plus the device credential where the platform allows combining them.
    private fun authenticators() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        BiometricManager.Authenticators.BIOMETRIC_STRONG or BiometricManager.Authenticators.DEVICE_CREDENTIAL
    } else {
        BiometricManager.Authenticators.BIOMETRIC_STRONG
    }

    suspend fun status(ticketId: String): FenletixTicketSecurityStatus =
        supabase.postgrest.rpc(
            "get_my_ticket_security",
            json.encodeToJsonElement(json.serializersModule.serializer<TicketIdParams>(), TicketIdParams(ticketId)).jsonObject,
        ).decodeAs()

    /**
     * The return inside runCatching exits the function directly, and any keystore exception
     * becomes false. A missing alias, or an alias whose entry is not a private key, also yields
     * false.
     */
    fun hasLocalSecurityKey(ticketId: String): Boolean = runCatching {
        val alias = alias(ticketId)
        return keyStore.containsAlias(alias) && keyStore.getKey(alias, null) is PrivateKey
    }.getOrDefault(false)

    /**
     * Uploads first, then records the path through rpc. If the rpc throws, the uploaded file is
     * removed before rethrowing, so storage is not left with a selfie the database does not
     * reference.
     */
    suspend fun enrollSelfie(ticketId: String, jpegBytes: ByteArray): FenletixTicketSecurityStatus {
        require(jpegBytes.isNotEmpty()) { "SELFIE_IMAGE_INVALID" }
        val userId = checkNotNull(supabase.auth.currentUserOrNull()?.id) { "AUTHENTICATION_REQUIRED" }
        // Lowercasing both ids maps the same user and ticket to one object path whatever their
        // case, and upsert overwrites an earlier selfie there.
        val path = "${userId.lowercase()}/${ticketId.lowercase()}/selfie.jpg"
        supabase.storage.from("ticket-identity")
            .upload(path, jpegBytes) { upsert = true }
        try {
            supabase.postgrest.rpc("set_ticket_selfie", params(TicketSelfieParams(ticketId, path)))
        } catch (error: Throwable) {
            runCatching { supabase.storage.from("ticket-identity").delete(path) }
            throw error
        }
        return status(ticketId)
    }

    /**
     * Returns early when the server already shows a binding. That is accepted only if this device
     * holds the ticket's key; otherwise the ticket is treated as bound elsewhere.
     */
    suspend fun bindCurrentDevice(activity: FragmentActivity, ticketId: String, language: String = ""): FenletixTicketSecurityStatus {
        val current = status(ticketId)
        if (current.deviceBound) {
            if (!hasLocalSecurityKey(ticketId)) {
                throw IllegalStateException("TICKET_BOUND_TO_OTHER_DEVICE")
            }
            return current
        }
        require(current.selfieEnrolled) { "SELFIE_REQUIRED" }
        ensureSecureAuthentication(activity)
        val alias = alias(ticketId)
        // An existing alias is reused, so a key from an earlier attempt that failed later is not
        // regenerated.
        if (!keyStore.containsAlias(alias)) {
            try {
                createSecureKey(alias)
            } catch (error: Throwable) {
                throw IllegalStateException("SECURE_KEY_CREATION_FAILED", error)
            }
        }

        val privateKey = runCatching { keyStore.getKey(alias, null) as? PrivateKey }.getOrNull()
            ?: throw IllegalStateException("LOCAL_DEVICE_KEY_MISSING")
        // If the key cannot be initialised for signing, its entry is deleted so that the next
        // attempt creates a fresh key.
        val bindingSignature = try {
            Signature.getInstance("").apply { initSign(privateKey) }
        } catch (error: Throwable) {
            runCatching { keyStore.deleteEntry(alias) }
            throw IllegalStateException("SECURE_KEY_AUTH_REQUIRED", error)
        }
        // The prompt must succeed before the public key is sent. The Signature it returns is not
        // used further here.
        authenticate(activity, bindingSignature, language)
        val publicKey = keyStore.getCertificate(alias)?.publicKey as? ECPublicKey
            ?: throw IllegalStateException("PUBLIC_KEY_INVALID")
        try {
            supabase.postgrest.rpc(
                "bind_ticket_device",
                params(
                    BindDeviceParams(
                        ticketId,
                        publicKey.toJwk(),
                        "android_secure_auth",
                        "${Build.MANUFACTURER} ${Build.MODEL}",
                    )
                ),
            )
        } catch (error: Throwable) {
            runCatching { keyStore.deleteEntry(alias) }
            throw error
        }
        val updated = status(ticketId)
        // Confirms the server really recorded the binding. Without a binding id, the local key is
        // dropped so the state does not split between device and server.
        if (!updated.deviceBound || updated.bindingId.isNullOrBlank()) {
            runCatching { keyStore.deleteEntry(alias) }
            throw IllegalStateException("DEVICE_BINDING_UNAVAILABLE")
        }
        return updated
    }

    /**
     * Signs a newline-joined message of a fixed prefix, the ticket id, the binding id, a random
     * UUID nonce and an ISO-8601 UTC timestamp. The backend function receives the signature and
     * the same fields.
     */
    suspend fun generateEntryToken(activity: FragmentActivity, ticketId: String, language: String = ""): FenletixSecureEntryToken {
        val current = status(ticketId)
        if (!current.deviceBound) {
            throw IllegalStateException("DEVICE_BINDING_UNAVAILABLE")
        }
        if (!hasLocalSecurityKey(ticketId)) {
            throw IllegalStateException("TICKET_BOUND_TO_OTHER_DEVICE")
        }
        val bindingId = checkNotNull(current.bindingId) { "DEVICE_BINDING_UNAVAILABLE" }
        ensureSecureAuthentication(activity)
        // The key is read again after the checks above, and a missing or non-private entry is
        // reported as bound to another device.
        val privateKey = checkNotNull(keyStore.getKey(alias(ticketId), null) as? PrivateKey) { "TICKET_BOUND_TO_OTHER_DEVICE" }
        val nonce = UUID.randomUUID().toString()
        val timestamp = DateTimeFormatter.ISO_INSTANT.format(Instant.now())
        val message = listOf("FENLETIX_ENTRY_V1", ticketId, bindingId, nonce, timestamp).joinToString("\n")
        val tokenSignature = Signature.getInstance("").apply { initSign(privateKey) }
        val authenticated = authenticate(activity, tokenSignature, language)
        // Data is added only after authentication, because the key requires the user to confirm
        // before each signing operation.
        authenticated.update(message.toByteArray())
        // The keystore returns a DER signature. With 32 bytes per component, the result is always
        // 64 bytes before base64url encoding.
        val signature = derToP1363(authenticated.sign(), 32)
        return supabase.functions.invoke(
            function = "fenletix-ticket-entry-token",
            body = EntryTokenRequest(ticketId, bindingId, nonce, timestamp, base64Url(signature)),
        ).body<FenletixSecureEntryToken>()
    }

    /**
     * Rejects wallet links, bare UUIDs and anything without the entry scheme before any network
     * call is made.
     */
    suspend fun scanSecureQr(qrValue: String): FenletixSecureScanResult {
        checkNotNull(supabase.auth.currentUserOrNull()) { "AUTHENTICATION_REQUIRED" }
        val value = qrValue.trim()
        require(value.isNotEmpty()) { "INVALID_QR_CODE" }
        if (value.isWalletQr()) throw IllegalStateException("APPLE_WALLET_PASS")
        if (!value.startsWith("fenletix-entry://", ignoreCase = true)) {
            if (runCatching { UUID.fromString(value) }.isSuccess) throw IllegalStateException("LEGACY_QR_NOT_SUPPORTED")
            throw IllegalStateException("INVALID_QR_CODE")
        }
        val token = value
            .removePrefixCaseInsensitive("fenletix-entry://")
            .substringBefore('?')
            .substringBefore('#')
            .trim(*charArrayOf())
            .trim()
            .takeIf { runCatching { UUID.fromString(it) }.isSuccess } ?: throw IllegalStateException("INVALID_QR_CODE")
        return try {
            supabase.functions.invoke(
                function = "fenletix-secure-ticket-scan",
                body = SecureScanRequest(token),
            ).body<FenletixSecureScanResult>()
        } catch (error: Throwable) {
            // Backend errors become a failed result carrying a known code found in the message.
            // When no code matches, the error is rethrown wrapped.
            FenletixSecureScanResult(
                false,
                scannerCode(error.message.orEmpty()) ?: throw IllegalStateException("SCANNER_VERIFICATION_FAILED", error),
            )
        }
    }

    /**
     * Creates a signing-only key with SHA-256 that requires user authentication.
     */
    private fun createSecureKey(alias: String) {
        val generator = KeyPairGenerator.getInstance("", "AndroidKeyStore")
        val builder = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_SIGN,
        )
            .setAlgorithmParameterSpec(ECGenParameterSpec(""))
            .setDigests("SHA-256")
            .setUserAuthenticationRequired(true)

        // From Android R, a timeout of 0 requires authentication for every use, by strong
        // biometric or device credential. Before R, a validity of -1 means the same, and enrolling
        // a new biometric invalidates the key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            builder.setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG or KeyProperties.AUTH_DEVICE_CREDENTIAL)
        } else {
            @Suppress("DEPRECATION")
            builder.setUserAuthenticationValidityDurationSeconds(-1)
            @Suppress("DEPRECATION")
            builder.setInvalidatedByBiometricEnrollment(true)
        }

        generator.initialize(builder.build())
        generator.generateKeyPair()
    }

    /**
     * Returns normally only when authentication is possible. With nothing enrolled, it opens
     * enrollment settings and then throws, so the caller must retry after the user enrolls.
     */
    private fun ensureSecureAuthentication(activity: FragmentActivity) {
        val manager = BiometricManager.from(activity)
        when (manager.canAuthenticate(authenticators())) {
            BiometricManager.BIOMETRIC_SUCCESS -> return
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                openBiometricEnrollment(activity)
                error("BIOMETRY_NOT_ENROLLED")
            }
            BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE -> {
                // Missing or unavailable biometric hardware is tolerated only on R and later, and
                // only when the device credential alone can authenticate.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R ||
                    manager.canAuthenticate(BiometricManager.Authenticators.DEVICE_CREDENTIAL) != BiometricManager.BIOMETRIC_SUCCESS
                ) {
                    error("BIOMETRY_UNAVAILABLE")
                }
            }
            else -> error("BIOMETRY_UNAVAILABLE")
        }
    }

    /**
     * Prefers the biometric enrollment screen on R and later. If starting it throws, it falls back
     * to general security settings, and a failure there is ignored.
     */
    private fun openBiometricEnrollment(activity: FragmentActivity) {
        runCatching {
            val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent(Settings.ACTION_BIOMETRIC_ENROLL).putExtra(
                    Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    authenticators(),
                )
            } else {
                Intent(Settings.ACTION_SECURITY_SETTINGS)
            }
            activity.startActivity(intent)
        }.onFailure {
            runCatching { activity.startActivity(Intent(Settings.ACTION_SECURITY_SETTINGS)) }
        }
    }

    /**
     * Bridges the callback-based prompt into a suspend call. Success resumes with the unlocked
     * Signature from the crypto object, falling back to the one passed in. Cancel or
     * negative-button errors become BIOMETRY_CANCELLED, and other errors become a generic failure.
     * A single failed match does not resume; only success or a terminal error does.
     */
    private suspend fun authenticate(activity: FragmentActivity, signature: Signature, language: String): Signature =
        suspendCancellableCoroutine { continuation ->
            val prompt = BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    // The isActive check prevents resuming twice when a callback arrives after
                    // cancellation.
                    if (continuation.isActive) continuation.resume(result.cryptoObject?.signature ?: signature)
                }
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    if (continuation.isActive) continuation.resumeWithException(IllegalStateException(
                        if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) "BIOMETRY_CANCELLED" else "BIOMETRY_AUTHENTICATION_FAILED",
                    ))
                }
            })
            val isFrench = language.lowercase().startsWith("")
            val isLingala = language.lowercase().startsWith("")
            val subtitle = when {
                isFrench -> "Confirme ton identité pour sécuriser ton billet"
                isLingala -> "Ndima identité na yo mpo na kobatela tike"
                else -> "Confirm your identity to secure your ticket"
            }
            val infoBuilder = BiometricPrompt.PromptInfo.Builder()
                .setTitle("Fenletix")
                .setSubtitle(subtitle)
                .setAllowedAuthenticators(authenticators())

            // Before R, device credential is not among the allowed authenticators, so the prompt
            // needs an explicit negative button.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                infoBuilder.setNegativeButtonText(if (isFrench) "Annuler" else if (isLingala) "Kanga" else "Cancel")
            }

            prompt.authenticate(infoBuilder.build(), BiometricPrompt.CryptoObject(signature))
            // Cancelling the coroutine dismisses the prompt so no callback is left waiting.
            continuation.invokeOnCancellation { prompt.cancelAuthentication() }
        }

    /**
     * True only for an http or https URI on one of the listed hosts whose path yields exactly two
     * segments, "ticket" and a UUID. Any parse error yields false.
     */
    private fun String.isWalletQr(): Boolean = runCatching {
        val uri = URI(this)
        (uri.scheme.equals("https", true) || uri.scheme.equals("http", true)) &&
            (uri.host.equals("events.example", true) || uri.host.equals("", true)) &&
            uri.path.trim(*charArrayOf()).split(*charArrayOf()).let { it.size == 2 && it[0].equals("ticket", true) && runCatching { UUID.fromString(it[1]) }.isSuccess }
    }.getOrDefault(false)

    /**
     * Matches by substring on the uppercased message, and the first entry in list order wins. For
     * example, "error: ticket_already_used" gives TICKET_ALREADY_USED, while a message containing
     * SECURE_TICKET_VALIDATED gives TICKET_VALIDATED, which comes earlier and is contained in it.
     */
    private fun scannerCode(raw: String): String? {
        val value = raw.uppercase()
        return listOf(
            "TICKET_VALIDATED", "SECURE_TICKET_VALIDATED", "TICKET_VALIDATED_SECURE", "VALIDATED_SECURE",
            "TICKET_ALREADY_USED", "ENTRY_TOKEN_ALREADY_USED", "TICKET_ALREADY_VALIDATED",
            "ENTRY_TOKEN_EXPIRED", "TOKEN_EXPIRED", "TICKET_CANCELLED", "NOT_AUTHORIZED",
            "SCANNER_NOT_AUTHORIZED", "TICKET_NOT_FOUND", "ENTRY_TOKEN_NOT_FOUND",
            "DEVICE_BINDING_INVALID", "DEVICE_BINDING_REVOKED", "DEVICE_BINDING_NOT_FOUND",
            "SELFIE_REQUIRED", "SELFIE_NOT_ENROLLED", "IDENTITY_SNAPSHOT_REQUIRED",
            "IDENTITY_SNAPSHOT_MISSING", "AUTHENTICATION_REQUIRED",
        ).firstOrNull { value.contains(it) }
    }

    /**
     * Lowercasing keeps one keystore entry per ticket whatever the casing of the id.
     */
    private fun alias(ticketId: String) = "fenletix.ticket.${ticketId.lowercase()}"
}

fun String.removePrefixCaseInsensitive(prefix: String): String =
    if (startsWith(prefix, ignoreCase = true)) substring(prefix.length) else this

/**
 * Both coordinates are forced to 32 bytes before encoding, matching the fixed P-256 coordinate
 * length the JWK declares.
 */
fun ECPublicKey.toJwk(): Map<String, String> {
    val x = w.affineX.toFixed(32)
    val y = w.affineY.toFixed(32)
    return mapOf(
        "kty" to "EC",
        "crv" to "P-256",
        "x" to base64Url(x),
        "y" to base64Url(y),
    )
}

/**
 * BigInteger.toByteArray may add a leading sign byte. A 33-byte array keeps its last 32 bytes, and
 * a 31-byte array gets one zero prepended.
 */
private fun BigInteger.toFixed(size: Int): ByteArray {
    val value = toByteArray().let { if (it.size > size) it.copyOfRange(it.size - size, it.size) else it }
    return ByteArray(size - value.size) + value
}

/**
 * URL-safe alphabet, without line wrapping or padding, as JWK coordinates require.
 */
fun base64Url(data: ByteArray): String = Base64.encodeToString(data, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

// Converts a DER-encoded ECDSA signature into the fixed-size r || s form.
fun derToP1363(der: ByteArray, size: Int): ByteArray {
    // The expected layout is 0x30, a length, then 0x02 with the length and r, then 0x02 with the
    // length and s. For 30 45 02 21 00 <32 bytes> 02 20 <32 bytes>, r is 33 bytes with a leading
    // zero that normalizeInt strips.
    require(der[0].toInt().and(0xff) == 0x30)
    val seq = readLen(der, 1)
    // Skips the tag and the sequence length bytes, so pos points at r's integer tag.
    var pos = 1 + seq.second
    require(der[pos].toInt().and(0xff) == 0x02)
    val r = readLen(der, pos + 1)
    val rBytes = der.copyOfRange(pos + 1 + r.second, pos + 1 + r.second + r.first)
    pos = pos + 1 + r.second + r.first
    require(der[pos].toInt().and(0xff) == 0x02)
    val s = readLen(der, pos + 1)
    val sBytes = der.copyOfRange(pos + 1 + s.second, pos + 1 + s.second + s.first)
    return rBytes.normalizeInt(size) + sBytes.normalizeInt(size)
}

/**
 * Returns the length and how many bytes encoded it. 0x20 gives (32, 1); the long form 0x81 0x8a
 * gives (138, 2).
 */
private fun readLen(data: ByteArray, index: Int): Pair<Int, Int> {
    val first = data[index].toInt().and(0xff)
    if (first < 0x80) return first to 1
    val count = first.and(0x7f)
    var len = 0
    repeat(count) { len = len shl 8 or data[index + 1 + it].toInt().and(0xff) }
    return len to count + 1
}

/**
 * Strips all leading zero bytes, requires at most size bytes to remain, then left-pads with zeros.
 * A 31-byte r becomes 32 bytes with one leading zero.
 */
private fun ByteArray.normalizeInt(size: Int): ByteArray {
    val clean = dropWhile { it.toInt() == 0 }.toByteArray()
    require(clean.size <= size)
    return ByteArray(size - clean.size) + clean
}
