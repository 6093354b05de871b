/*
 * Reads and updates rows of the notifications table through the shared Supabase client. The list
 * query and markAll filter on the current auth user's id and return early when there is no
 * session, while markRead filters only by the row id.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The signed-in user's notifications, newest first, and their read state.
 */
class NotificationsRepository {
    private val supabase = FenletixSupabase.client

    /** Signed out, there are none. */
    suspend fun notifications(): List<FenletixNotification> {
        val userId = supabase.auth.currentUserOrNull()?.id ?: return emptyList()
        return supabase.from("notifications")
            .select {
                filter { eq("user_id", userId) }
                order("created_at", Order.DESCENDING)
            }
            .decodeList<FenletixNotification>()
    }

    /**
     * Filters on the row id alone, so an id that matches nothing updates no rows.
     */
    suspend fun markRead(id: String) {
        supabase.from("notifications").update(buildJsonObject { put("is_read", true) }) {
            filter { eq("id", id) }
        }
    }

    /** Marks every unread notification of the signed-in user as read. */
    suspend fun markAll() {
        val userId = supabase.auth.currentUserOrNull()?.id ?: return
        supabase.from("notifications").update(buildJsonObject { put("is_read", true) }) {
            filter {
                eq("user_id", userId)
                // The is_read = false filter leaves rows that are already read out of the update.
                eq("is_read", false)
            }
        }
    }
}
