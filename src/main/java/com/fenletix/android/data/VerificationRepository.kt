/*
 * Reads and edits the signed-in user's profile verification request and its evidence files through
 * the Supabase client, using PostgREST tables and RPCs for rows and one storage bucket for file
 * bytes. Both upload paths store the file first, then insert a row that points at it, and delete
 * the stored file if the insert fails. They then read the row back by its storage path. Editing is
 * gated by current(): pending evidence may change only while no active request exists, and request
 * evidence only while that request is draft or needs_more_info. Create, update, submit and cancel
 * pass normalized parameters to server RPCs.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.storage.storage
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class VerificationRepository {
    private val supabase = FenletixSupabase.client
    /**
     * explicitNulls and encodeDefaults make the encoded RPC parameter objects carry null and
     * default-valued fields as explicit keys instead of dropping them.
     */
    private val json = Json { explicitNulls = true; ignoreUnknownKeys = true; encodeDefaults = true }

    /**
     * Scans the user's requests newest first and returns the first whose lowercased status is in
     * ACTIVE_STATUSES. For example, if the newest request is "rejected" and an older one is
     * "Draft", the older one is returned. Returns null when nobody is signed in or no request
     * matches.
     */
    suspend fun current(): FenletixVerificationRequest? {
        val userId = supabase.auth.currentUserOrNull()?.id ?: return null
        return supabase.from("profile_verification_requests")
            .select(Columns.ALL) {
                filter { eq("user_id", userId) }
                order("created_at", Order.DESCENDING)
            }
            .decodeList<FenletixVerificationRequest>()
            .firstOrNull { it.status.lowercase() in ACTIVE_STATUSES }
    }

    suspend fun active(): FenletixVerificationRequest? {
        val userId = supabase.auth.currentUserOrNull()?.id ?: return null
        // Any RPC failure or non-primitive result becomes null rather than an exception. A blank
        // value or the literal text "null" also counts as no active request.
        val activeId = runCatching {
            supabase.postgrest.rpc("fenletix_get_active_verification_request_id").decodeAs<JsonElement>()
        }.getOrNull()
            ?.let { runCatching { it.jsonPrimitive.content }.getOrNull() }
            ?.takeIf { it.isNotBlank() && it != "null" }
        ?: return null
        return supabase.from("profile_verification_requests")
            .select(Columns.ALL) {
                // Filtering on user_id as well as id means an id belonging to another user yields
                // no row.
                filter { eq("id", activeId); eq("user_id", userId) }
                limit(1)
            }
            .decodeList<FenletixVerificationRequest>()
            .firstOrNull()
            ?.takeIf { it.status.lowercase() in ACTIVE_STATUSES }
    }

    /**
     * Evidence rows are scoped to both the request and the signed-in user, newest first. The
     * result is empty when nobody is signed in.
     */
    suspend fun evidence(requestId: String): List<FenletixVerificationEvidence> {
        val userId = supabase.auth.currentUserOrNull()?.id ?: return emptyList()
        return supabase.from("profile_verification_evidence")
            .select(Columns.ALL) {
                filter { eq("request_id", requestId); eq("user_id", userId) }
                order("created_at", Order.DESCENDING)
            }
            .decodeList()
    }

    /**
     * Pending evidence belongs to the user rather than to a request and is listed newest first.
     */
    suspend fun pendingEvidence(): List<FenletixPendingVerificationEvidence> {
        val userId = supabase.auth.currentUserOrNull()?.id ?: return emptyList()
        return supabase.from("profile_verification_pending_evidence")
            .select(Columns.ALL) {
                filter { eq("user_id", userId) }
                order("created_at", Order.DESCENDING)
            }
            .decodeList()
    }

    suspend fun uploadPendingEvidence(
        type: String,
        bytes: ByteArray,
        originalFileName: String,
        fileExtension: String,
        contentType: String,
        description: String? = null,
    ): FenletixPendingVerificationEvidence {
        // The size is checked before authentication. The limit is 15,728,640 bytes, and a file of
        // exactly that size passes.
        require(bytes.size <= MAX_EVIDENCE_BYTES) { "The selected file is larger than 15 MB." }
        val userId = supabase.auth.currentUserOrNull()?.id ?: error("Authentication required")
        // Pending evidence can only be added while the user has no request with an active status,
        // approved included.
        if (current() != null) {
            error("This certification application can no longer be edited.")
        }
        val extension = safeExtension(fileExtension)
        // The random UUID keeps repeated uploads of the same file from colliding. The path doubles
        // as the key used to find the inserted row afterwards.
        val objectPath = "$userId/pending/${UUID.randomUUID().toString().lowercase()}.$extension"
        supabase.storage[EVIDENCE_BUCKET].upload(objectPath, bytes) {
            this.contentType = io.ktor.http.ContentType.parse(contentType)
        }
        try {
            supabase.from("profile_verification_pending_evidence")
                .insert(
                    PendingEvidenceInsert(
                        userId = userId,
                        evidenceType = type,
                        storagePath = objectPath,
                        description = description.clean(),
                        metadata = fileMetadata(originalFileName, contentType, bytes.size),
                    ),
                )
        } catch (error: Throwable) {
            // This removes the already uploaded file so no object is left without a row. A failed
            // delete is ignored so the original insert error is the one rethrown.
            runCatching { supabase.storage[EVIDENCE_BUCKET].delete(objectPath) }
            throw error
        }
        // The inserted row is not read from the insert call, so the list is re-fetched and matched
        // on storagePath. If the row is not visible, the call throws.
        return pendingEvidence().firstOrNull { it.storagePath == objectPath }
            ?: error("Evidence upload did not persist")
    }

    suspend fun deletePendingEvidence(item: FenletixPendingVerificationEvidence) {
        val userId = supabase.auth.currentUserOrNull()?.id ?: error("Authentication required")
        // The item must belong to the caller, and no active request may exist.
        if (item.userId != userId || current() != null) {
            error("This certification application can no longer be edited.")
        }
        supabase.from("profile_verification_pending_evidence")
            .delete { filter { eq("id", item.id); eq("user_id", userId) } }
        // The row is deleted first and the stored file second. Storage errors are swallowed, so
        // the call succeeds once the row is gone.
        runCatching { supabase.storage[EVIDENCE_BUCKET].delete(item.storagePath) }
    }

    suspend fun uploadEvidence(
        requestId: String,
        type: String,
        bytes: ByteArray,
        originalFileName: String,
        fileExtension: String,
        contentType: String,
        description: String? = null,
    ): FenletixVerificationEvidence {
        require(bytes.size <= MAX_EVIDENCE_BYTES) { "The selected file is larger than 15 MB." }
        val userId = supabase.auth.currentUserOrNull()?.id ?: error("Authentication required")
        val active = current()
        // A null current request fails the id comparison, so uploading needs an existing request
        // with this id, owned by the caller, whose status is exactly draft or needs_more_info.
        if (active?.id != requestId || active.userId != userId || active.status !in setOf("draft", "needs_more_info")) {
            error("This certification application can no longer be edited.")
        }
        val extension = safeExtension(fileExtension)
        // Request evidence is stored under the request id, not under "pending".
        val objectPath = "$userId/$requestId/${UUID.randomUUID().toString().lowercase()}.$extension"
        supabase.storage[EVIDENCE_BUCKET].upload(objectPath, bytes) {
            this.contentType = io.ktor.http.ContentType.parse(contentType)
        }
        try {
            supabase.from("profile_verification_evidence")
                .insert(
                    EvidenceInsert(
                        requestId,
                        userId,
                        type,
                        null,
                        objectPath,
                        description.clean(),
                        fileMetadata(originalFileName, contentType, bytes.size),
                    ),
                )
        } catch (error: Throwable) {
            runCatching { supabase.storage[EVIDENCE_BUCKET].delete(objectPath) }
            throw error
        }
        return evidence(requestId).firstOrNull { it.storagePath == objectPath } ?: error("Evidence upload did not persist")
    }

    suspend fun deleteEvidence(item: FenletixVerificationEvidence) {
        val userId = supabase.auth.currentUserOrNull()?.id ?: error("Authentication required")
        val active = current()
        // This applies the same gate as uploadEvidence, checked against the request that the item
        // references.
        if (item.userId != userId || active?.id != item.requestId || active.status !in setOf("draft", "needs_more_info")) {
            error("This certification application can no longer be edited.")
        }
        supabase.from("profile_verification_evidence")
            .delete { filter { eq("id", item.id); eq("user_id", userId) } }
        // Evidence rows may lack a storage path, and then only the row is deleted.
        item.storagePath?.let { runCatching { supabase.storage[EVIDENCE_BUCKET].delete(it) } }
    }

    suspend fun create(params: VerificationCreateParams): String {
        // Text fields are trimmed, and the country code is also uppercased. A blank website
        // becomes null. Social links are trimmed, emptied entries are dropped and duplicates
        // removed in first-seen order, so [" a ", "a", ""] becomes ["a"].
        val cleaned = params.copy(
            organizationName = params.organizationName.trim(),
            applicantLegalName = params.applicantLegalName.trim(),
            applicantRoleTitle = params.applicantRoleTitle.trim(),
            applicantCountryCode = params.applicantCountryCode.trim().uppercase(),
            websiteUrl = params.websiteUrl?.trim().takeIf { !it.isNullOrEmpty() },
            socialLinks = params.socialLinks.map { it.trim() }.filter { it.isNotEmpty() }.distinct(),
            applicantNote = params.applicantNote.trim(),
        )
        // Returns the string the RPC yields.
        return supabase.postgrest.rpc(
            "fenletix_create_verification_request_v3",
            json.encodeToJsonElement(VerificationCreateParams.serializer(), cleaned).jsonObject,
        ).decodeAs<String>()
    }

    suspend fun update(params: VerificationUpdateParams) {
        // This is the same normalization as create. The RPC result is discarded.
        val cleaned = params.copy(
            organizationName = params.organizationName.trim(),
            applicantLegalName = params.applicantLegalName.trim(),
            applicantRoleTitle = params.applicantRoleTitle.trim(),
            applicantCountryCode = params.applicantCountryCode.trim().uppercase(),
            websiteUrl = params.websiteUrl?.trim().takeIf { !it.isNullOrEmpty() },
            socialLinks = params.socialLinks.map { it.trim() }.filter { it.isNotEmpty() }.distinct(),
            applicantNote = params.applicantNote.trim(),
        )
        supabase.postgrest.rpc(
            "fenletix_update_verification_request_v2",
            json.encodeToJsonElement(VerificationUpdateParams.serializer(), cleaned).jsonObject,
        )
    }

    suspend fun submit(id: String) {
        // Only the id is sent. Whether submission is allowed is left to the RPC.
        supabase.postgrest.rpc(
            "fenletix_submit_verification_request",
            json.encodeToJsonElement(VerificationIdParams.serializer(), VerificationIdParams(id)).jsonObject,
        )
    }

    suspend fun cancel(id: String) {
        // Only the id is sent, in the same wrapper as submit.
        supabase.postgrest.rpc(
            "fenletix_cancel_verification_draft",
            json.encodeToJsonElement(VerificationIdParams.serializer(), VerificationIdParams(id)).jsonObject,
        )
    }

    /**
     * Null, empty and whitespace-only text all become null.
     */
    private fun String?.clean(): String? = this?.trim()?.takeIf { it.isNotEmpty() }
    /**
     * " .JPG " becomes "jpg". Only one leading dot is removed, so "..png" falls back to "bin", as
     * does "tar.gz" or anything longer than ten characters.
     */
    private fun safeExtension(value: String): String = value
        .trim()
        .lowercase()
        .removePrefix(".")
        .takeIf { it.matches(Regex("[a-z0-9]{1,10}")) }
        ?: "bin"

    /**
     * Every value is a string, with the size written as decimal text, for example "1048576".
     */
    private fun fileMetadata(name: String, contentType: String, size: Int): Map<String, String> = mapOf(
        "file_name" to name,
        "content_type" to contentType,
        "size_bytes" to size.toString(),
    )

    companion object {
        private const val EVIDENCE_BUCKET = "verification-evidence"
        // This is public, unlike the bucket name, so other code can compare against the same
        // limit.
        const val MAX_EVIDENCE_BYTES = 15 * 1024 * 1024
        // Approved counts as active, so an approved request blocks pending-evidence changes just
        // as a draft does.
        private val ACTIVE_STATUSES = setOf("draft", "submitted", "under_review", "needs_more_info", "approved")
    }
}
