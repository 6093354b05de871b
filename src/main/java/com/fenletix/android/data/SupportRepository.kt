/*
 * Reads and writes the signed-in user's support cases, messages and attachments through the shared
 * Supabase client. Cases are filtered by the current user id and listed newest-updated first,
 * while messages and attachments are filtered by case id in creation order. Creating a case or
 * sending a message calls a database RPC that returns the new id, and only then uploads each
 * pending media item so its row can reference that id. Each upload stores the file in the bucket
 * first and inserts the attachment row second.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.storage.storage
import io.ktor.http.ContentType
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import java.util.UUID
import kotlin.time.Duration.Companion.seconds

class SupportRepository {
  private val supabase = FenletixSupabase.client
  /**
   * With encodeDefaults and explicitNulls, every RPC parameter appears in the JSON object, and
   * null values are sent as explicit nulls rather than left out.
   */
  private val json = Json {
    encodeDefaults = true
    explicitNulls = true
  }
  private val bucket = "fenletix-support"

  /**
   * Throws IllegalStateException("AUTH_REQUIRED") when no user is signed in.
   */
  private fun userId(): String = supabase.auth.currentUserOrNull()?.id ?: error("AUTH_REQUIRED")

  suspend fun cases(): List<FenletixSupportCase> = supabase.from("support_cases")
    .select {
      filter { eq("user_id", userId()) }
      order("updated_at", Order.DESCENDING)
    }
    .decodeList()

  suspend fun messages(caseId: String): List<FenletixSupportMessage> = supabase.from("support_messages")
    .select {
      filter { eq("case_id", caseId) }
      order("created_at", Order.ASCENDING)
    }
    .decodeList()

  suspend fun attachments(caseId: String): List<FenletixSupportAttachment> = supabase.from("support_attachments")
    .select {
      filter { eq("case_id", caseId) }
      order("created_at", Order.ASCENDING)
    }
    .decodeList()

  suspend fun createCase(category: String, subject: String, message: String, media: List<FenletixPendingSupportMedia> = emptyList()): String {
    val params = json.encodeToJsonElement(CreateSupportCaseParams(category, subject, message)).jsonObject
    val caseId = supabase.postgrest.rpc("fenletix_create_support_case", params).decodeAs<String>()
    // A null message id ties these files to the case itself rather than to any message.
    media.forEach { uploadAttachment(caseId, null, it) }
    return caseId
  }

  suspend fun sendMessage(caseId: String, message: String, media: List<FenletixPendingSupportMedia> = emptyList()): String {
    val params = json.encodeToJsonElement(SendSupportMessageParams(caseId, message)).jsonObject
    val messageId = supabase.postgrest.rpc("fenletix_send_support_message", params).decodeAs<String>()
    media.forEach { uploadAttachment(caseId, messageId, it) }
    return messageId
  }

  private suspend fun uploadAttachment(caseId: String, messageId: String?, item: FenletixPendingSupportMedia) {
    // The limit is 104,857,600 bytes; larger items throw IllegalArgumentException before anything
    // is uploaded.
    require(item.bytes.size <= 100 * 1024 * 1024) { "support_file_too_large" }
    val uid = userId()
    // For example, "clip.MOV" gives "mov", while a name with no dot falls back to mp4 for video
    // and jpg otherwise.
    val ext = item.fileName.substringAfterLast('.', if (item.mediaKind == "video") "mp4" else "jpg").lowercase().take(10)
    // The random UUID keeps two files with the same name from overwriting each other.
    val storagePath = "$uid/$caseId/${UUID.randomUUID()}.$ext"
    supabase.storage.from(bucket).upload(storagePath, item.bytes) {
      contentType = ContentType.parse(item.contentType)
    }
    try {
      supabase.from("support_attachments").insert(
        SupportAttachmentInsert(
          caseId = caseId,
          messageId = messageId,
          userId = uid,
          storagePath = storagePath,
          fileName = item.fileName,
          contentType = item.contentType,
          sizeBytes = item.bytes.size,
          mediaKind = item.mediaKind
        )
      )
    } catch (error: Throwable) {
      // Remove the uploaded file when its attachment row could not be recorded.
      runCatching { supabase.storage.from(bucket).delete(storagePath) }
      // The original insert error is rethrown, and any failure of the cleanup delete is swallowed
      // by runCatching.
      throw error
    }
  }

  /**
   * The link stays valid for 900 seconds, which is 15 minutes.
   */
  suspend fun signedAttachmentUrl(attachment: FenletixSupportAttachment): String =
    supabase.storage.from(bucket).createSignedUrl(attachment.storagePath, 900.seconds)
}
