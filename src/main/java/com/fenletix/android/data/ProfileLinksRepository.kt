package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Order
import java.net.URI

/** The links a user shows on their profile: rows of profile_links, in their link_order. */
class ProfileLinksRepository {
    private val supabase = FenletixSupabase.client

    suspend fun load(userId: String): List<FenletixProfileLink> =
        supabase.from("profile_links").select {
            filter { eq("user_id", userId) }
            order("link_order", Order.ASCENDING)
        }.decodeList<ProfileLinkRow>().map { FenletixProfileLink(it.title, it.url) }

    /** Replaces the user's links with the given list, in its order. */
    suspend fun save(userId: String, links: List<FenletixProfileLink>) {
        supabase.from("profile_links").delete { filter { eq("user_id", userId) } }
        if (links.isNotEmpty()) {
            supabase.from("profile_links").insert(
                links.mapIndexed { index, link -> ProfileLinkRow(userId, link.title, link.url, index) }
            )
        }
    }

    /** The profile's single profile_url as a link titled with its host, or null when it is blank. */
    fun legacyLink(profileUrl: String?): FenletixProfileLink? {
        val url = profileUrl?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val host = runCatching { URI(url).host?.removePrefix("www.") }.getOrNull()
        return FenletixProfileLink(host ?: url, url)
    }
}
