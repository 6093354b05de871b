/*
 * Loads, caches, uploads and deletes the media attached to an event, using Supabase Postgrest rows
 * in event_media and files in one storage bucket. Reads fetch an event's rows, sort them and keep
 * them in an in-memory map keyed by event id. Uploads validate the whole batch first, then store
 * each file before inserting its row. Upload, delete and the clear methods remove cache entries,
 * so the next read fetches from the server again.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.storage.storage
import io.ktor.http.ContentType
import java.util.UUID

class EventMediaRepository {
    private val supabase = FenletixSupabase.client
    /**
     * Every method shares this mutable map.
     */
    private val cache = mutableMapOf<String, List<FenletixEventMedia>>()

    suspend fun media(eventId: String, forceRefresh: Boolean = false): List<FenletixEventMedia> {
        if (!forceRefresh) {
            // A cached empty list is returned too, so an event with no media is only fetched again
            // after a clear or a forced refresh.
            cache[eventId]?.let { return it }
        }

        val result = supabase
            .from("event_media")
            .select {
                filter { eq("event_id", eventId) }
            }
            .decodeList<FenletixEventMedia>()
            .sortedWith(compareBy<FenletixEventMedia> { it.sortOrder }.thenBy { it.createdAt })
        cache[eventId] = result
        return result
    }

    /**
     * Uses the cached list when present and picks the first item in sort order whose type matches
     * "image", ignoring case. Returns null when there is none.
     */
    suspend fun primaryImageUrl(eventId: String): String? =
        media(eventId).firstOrNull { it.mediaType.equals("image", true) }?.storagePath?.let(::publicUrl)

    suspend fun upload(eventId: String, uploads: List<FenletixEventMediaUpload>) {
        if (uploads.isEmpty()) return
        val userId = supabase.auth.currentUserOrNull()?.id ?: error("Authentication required")
        // Counts videos in this batch only. For example, five videos are rejected before anything
        // is uploaded.
        if (uploads.count { it.type == "video" } > MAXIMUM_VIDEO_COUNT) {
            throw IllegalArgumentException("A maximum of 4 videos can be added to an event.")
        }
        // Each item is checked before any upload, so one bad item rejects the whole batch and
        // nothing is stored.
        uploads.forEach { upload ->
            require(upload.type == "image" || upload.type == "video") { "Unsupported media type." }
            require(upload.bytes.isNotEmpty()) { "Empty media file." }
            require(upload.bytes.size <= MAXIMUM_FILE_SIZE) { "A media file cannot exceed 50 MB." }
        }

        try {
            // The batch index becomes sortOrder, so each batch is numbered from 0. A failure stops
            // the loop but keeps the items already stored.
            uploads.forEachIndexed { offset, upload -> uploadSingle(userId, eventId, upload, offset) }
        } finally {
            // Runs even on failure, because earlier items may already be stored.
            clear(eventId)
        }
    }

    private suspend fun uploadSingle(userId: String, eventId: String, item: FenletixEventMediaUpload, sortOrder: Int) {
        val extension = extensionFor(item.mimeType, item.type)
        val mediaFolder = if (item.type == "image") "images" else "videos"
        val path = "${userId.lowercase()}/${eventId.lowercase()}/$mediaFolder/${UUID.randomUUID().toString().lowercase()}.$extension"

        supabase.storage.from(BUCKET).upload(path = path, data = item.bytes) {
            // Fails rather than overwrite a file that already exists at this path.
            upsert = false
            contentType = ContentType.parse(item.mimeType)
        }

        // If the row insert fails, the stored file is deleted on a best-effort basis and the
        // insert error is rethrown.
        try {
            supabase.from("event_media").insert(listOf(
                NewEventMediaRow(eventId = eventId, storagePath = path, mediaType = item.type, sortOrder = sortOrder)
            ))
        } catch (error: Throwable) {
            // Remove the uploaded file when its row could not be stored
            runCatching { supabase.storage.from(BUCKET).delete(path) }
            throw error
        }
    }

    suspend fun delete(item: FenletixEventMedia) {
        val userId = supabase.auth.currentUserOrNull()?.id ?: error("Authentication required")
        // Finds the event only if the current user is its organizer.
        val events = supabase.from("events").select {
            filter { eq("id", item.eventId); eq("organizer_id", userId) }
            limit(1)
        }.decodeList<FenletixEvent>()
        if (events.isEmpty()) error("Only the event organizer can remove this media.")

        supabase.from("event_media").delete {
            filter { eq("id", item.id); eq("event_id", item.eventId) }
        }
        // Storage errors are ignored once the row is gone.
        runCatching { supabase.storage.from(BUCKET).delete(item.storagePath) }
        clear(item.eventId)
    }

    fun publicUrl(storagePath: String): String = supabase.storage.from(BUCKET).publicUrl(storagePath)
    fun clear(eventId: String) { cache.remove(eventId) }
    fun clearAll() { cache.clear() }

    /**
     * An unknown MIME type falls back by media type: "jpg" for images, otherwise "mp4".
     */
    private fun extensionFor(mimeType: String, type: String): String = when(mimeType.lowercase()) {
        "image/jpeg" -> "jpg"; "image/png" -> "png"; "image/webp" -> "webp"; "image/heic" -> "heic"; "image/heif" -> "heif"
        "video/mp4" -> "mp4"; "video/quicktime" -> "mov"; "video/webm" -> "webm"
        else -> if (type == "image") "jpg" else "mp4"
    }

    companion object {
        private const val BUCKET = "event-media"
        const val MAXIMUM_VIDEO_COUNT = 4
        /**
         * 52,428,800 bytes.
         */
        const val MAXIMUM_FILE_SIZE = 50 * 1024 * 1024
    }
}
