/*
 * Turns an incoming Uri into a destination, or null when the link is not recognized. For
 * custom-scheme links the host picks the destination, and Notifications is the fallback when a
 * profile or event id is missing or is not a UUID. Web links must come from one of two accepted
 * hosts and carry the kind and the id as path segments. Any mismatch in a web link yields null.
 */
package com.fenletix.android.data

import android.net.Uri
import java.util.UUID

object FenletixDeepLinkRouter {
    fun parse(uri: Uri?): FenletixDeepLinkDestination? {
        if (uri == null) return null
        val scheme = uri.scheme?.lowercase()
        val segments = uri.pathSegments.filter { it.isNotBlank() }

        return when (scheme) {
            "fenletix" -> when (uri.host?.lowercase()) {
                "profile" -> segments.firstOrNull()
                    ?.takeIf(::looksLikeUuid)
                    ?.let(FenletixDeepLinkDestination::Profile)
                    ?: FenletixDeepLinkDestination.Notifications
                "event" -> segments.firstOrNull()
                    ?.takeIf(::looksLikeUuid)
                    ?.let(FenletixDeepLinkDestination::Event)
                    ?: FenletixDeepLinkDestination.Notifications
                "booking" -> FenletixDeepLinkDestination.Booking(segments.firstOrNull())
                "account", "notifications" -> FenletixDeepLinkDestination.Notifications
                else -> null
            }
            "https", "http" -> {
                val host = uri.host?.lowercase()
                if (host != "deeplink.example" && host != "www.deeplink.example") return null
                // Web links need both a kind segment and an id segment, so a path like /event with
                // one segment returns null.
                if (segments.size < 2) return null
                when (segments[0].lowercase()) {
                    "profile" -> segments[1].takeIf(::looksLikeUuid)?.let(FenletixDeepLinkDestination::Profile)
                    "event" -> segments[1].takeIf(::looksLikeUuid)?.let(FenletixDeepLinkDestination::Event)
                    else -> null
                }
            }
            else -> null
        }
    }

    /**
     * A value counts as valid only if UUID.fromString accepts it without throwing.
     */
    private fun looksLikeUuid(value: String): Boolean = runCatching {
        UUID.fromString(value)
        true
    }.getOrDefault(false)
}
