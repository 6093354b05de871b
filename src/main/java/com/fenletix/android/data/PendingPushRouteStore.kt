/*
 * Holds at most one deep link and its optional recipient id in private preferences; save
 * overwrites both keys, and consume reads and then deletes them, so each link yields a route once.
 */
package com.fenletix.android.data

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri

/**
 * Keeps a pending push deep link and its recipient user id until it is consumed once.
 */
class PendingPushRouteStore(context: Context) {
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(
        "fenletix.pendingPushRoute.v1",
        Context.MODE_PRIVATE,
    )

    fun save(deepLink: String?, recipientUserId: String?) {
        // A null or blank link returns early and leaves any stored link untouched; a blank
        // recipient becomes null, which removes that key.
        val link = deepLink?.trim()?.takeIf { it.isNotEmpty() } ?: return
        prefs.edit()
            .putString("deep_link", link)
            .putString("recipient_user_id", recipientUserId?.trim()?.takeIf { it.isNotEmpty() })
            .apply()
    }

    fun consume(): FenletixPushRoute? {
        val deepLink = prefs.getString("deep_link", null) ?: return null
        val recipientUserId = prefs.getString("recipient_user_id", null)
        // Keys are removed before parsing, so a link that fails to parse is dropped rather than
        // kept for a retry.
        prefs.edit().remove("deep_link").remove("recipient_user_id").apply()
        return runCatching {
            FenletixPushRoute(Uri.parse(deepLink), recipientUserId)
        }.getOrNull()
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
