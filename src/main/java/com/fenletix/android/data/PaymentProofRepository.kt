/*
 * Submits payment evidence for a booking that the signed-in user owns and that is awaiting
 * payment. submit checks its inputs first. It then uploads any receipt bytes to storage and calls
 * the submit_payment_proof database function with the trimmed values, decoding its reply. The
 * upload must come before that call because the call sends the stored path. If anything fails
 * after the upload, the object is deleted and the error is rethrown.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.storage.storage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import java.util.Locale
import java.util.UUID

class PaymentProofRepository {
    /**
     * Limit in bytes is 10 × 1024 × 1024 = 10,485,760, and a proof of exactly that size passes.
     */
    val maximumFileSize = 10 * 1024 * 1024
    private val supabase = FenletixSupabase.client
    private val bucket = "payment-proofs"
    /**
     * With explicitNulls, an absent reference, path, amount or currency is still sent as a JSON
     * null key.
     */
    private val json = Json { encodeDefaults = true; explicitNulls = true }

    suspend fun submit(
        booking: FenletixBooking, provider: String, transactionReference: String?,
        proofBytes: ByteArray?, proofMimeType: String?, amountClaimed: Double?, currency: String?
    ): FenletixPaymentProof {
        val userId = supabase.auth.currentUserOrNull()?.id ?: error("AUTHENTICATION_REQUIRED")
        require(booking.attendeeId == userId) { "BOOKING_DOES_NOT_BELONG_TO_USER" }
        require(booking.status == "pending_payment") { "BOOKING_NOT_AWAITING_PAYMENT" }
        val cleanProvider = provider.trim()
        require(cleanProvider.isNotEmpty()) { "PAYMENT_PROVIDER_REQUIRED" }

        val cleanReference = transactionReference?.trim()?.takeIf { it.isNotEmpty() }
        // A blank reference counts as missing, so blank text with no bytes fails here.
        require(cleanReference != null || proofBytes != null) { "PAYMENT_EVIDENCE_REQUIRED" }
        require(proofBytes == null || proofBytes.size <= maximumFileSize) { "PAYMENT_PROOF_TOO_LARGE" }

        var uploadedPath: String? = null
        try {
            if (proofBytes != null) {
                val mime = normalizeMime(proofMimeType)
                // HEIC and HEIF both get heic, and every other type gets jpg.
                val extension = when (mime) { "image/png" -> "png"; "image/heic" -> "heic"; "image/heif" -> "heic"; else -> "jpg" }
                // Lowercased user/booking/uuid path; because upsert is false, a clash fails
                // instead of overwriting.
                uploadedPath = "${userId.lowercase()}/${booking.id.lowercase()}/${UUID.randomUUID().toString().lowercase()}.$extension"
                supabase.storage.from(bucket).upload(uploadedPath, proofBytes) { upsert = false }
            }
            val result = supabase.postgrest.rpc("submit_payment_proof",
                json.encodeToJsonElement(
                    SubmitPaymentProofParameters.serializer(),
                    SubmitPaymentProofParameters(
                        bookingId = booking.id,
                        provider = cleanProvider,
                        transactionReference = cleanReference,
                        proofStoragePath = uploadedPath,
                        amountClaimed = amountClaimed,
                        currency = currency?.trim()?.uppercase()?.takeIf { it.isNotEmpty() }
                    )
                ).jsonObject
            )
            return result.decodeAs()
        } catch (error: Throwable) {
            // Best-effort removal of an uploaded receipt when the submission fails
            uploadedPath?.let { runCatching { supabase.storage.from(bucket).delete(it) } }
            // runCatching swallows deletion failures, so the caller sees the original error.
            throw error
        }
    }

    /**
     * Lowercases first, so IMAGE/PNG matches; null or unknown falls back to image/jpeg.
     */
    private fun normalizeMime(value: String?) = when (value?.lowercase()) { "image/png" -> "image/png"; "image/heic" -> "image/heic"; "image/heif" -> "image/heif"; else -> "image/jpeg" }
}
