// Part of the Supabase stand-in (see SupabaseStandIn.kt): the profile and social-graph RPCs.
// Follows and the "my following list is private" flags are kept here, as the server's own tables
// that the app never reads directly; profiles and events come from the stored rows.
package com.fenletix.stubs

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

class StandInProfiles(private val standIn: SupabaseStandIn) {
    /** (follower, followed), oldest first. */
    private val follows = linkedSetOf<Pair<String, String>>()
    private val privateFollowing = mutableSetOf<String>()

    private fun JsonObject.param(name: String) = (this[name] as? JsonPrimitive)?.takeIf { it.isString }?.content

    private fun profile(id: String?) = standIn.tables.find("profiles", id)

    /** Follows the target user, or unfollows them when already followed; true when now following. */
    fun toggleFollow(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val target = params.param("p_target_user_id")
        if (profile(target) == null) throw restError(400, "P0001", "PROFILE_NOT_FOUND")
        if (target == me) throw restError(400, "P0001", "CANNOT_FOLLOW_SELF")
        val edge = me to target!!
        val following = edge !in follows
        if (following) follows += edge else follows -= edge
        return JsonPrimitive(following)
    }

    /** One row: the user's followers, followings and published public events, and whether I follow them. */
    fun socialStats(caller: Caller, params: JsonObject): JsonElement {
        val userId = params.param("p_user_id")
        return JsonArray(listOf(buildJsonObject {
            put("followers_count", follows.count { it.second == userId })
            put("following_count", follows.count { it.first == userId })
            put("events_count", standIn.tables.table("events").rows.count {
                it.text("organizer_id") == userId && it.text("status") == "published" && it.text("visibility") == "public"
            })
            put("is_following", caller.userId != null && (caller.userId to userId) in follows)
        }))
    }

    /**
     * The user's followers or followings, newest first, at most SHOWN of them. A private following
     * list is shown to its owner alone: others get its count and no one in it.
     */
    fun socialConnections(caller: Caller, params: JsonObject): JsonElement {
        val userId = params.param("p_user_id")
        val kind = params.param("p_kind")
        val ids = when (kind) {
            "followers" -> follows.filter { it.second == userId }.map { it.first }
            "following" -> follows.filter { it.first == userId }.map { it.second }
            else -> throw restError(400, "22023", "INVALID_KIND")
        }.reversed()
        val isPrivate = kind == "following" && userId in privateFollowing
        val canView = !isPrivate || caller.userId == userId
        val shown = if (canView) ids.take(SHOWN).mapNotNull(::profile) else emptyList()
        return buildJsonObject {
            put("kind", kind)
            put("total_count", ids.size)
            put("shown_count", shown.size)
            put("is_private", isPrivate)
            put("can_view", canView)
            put("items", JsonArray(shown.map { row ->
                val avatar = row.text("avatar_path")
                buildJsonObject {
                    put("id", row.text("id"))
                    put("username", row.text("username").orEmpty())
                    put("display_name", row.text("display_name") ?: row.text("username").orEmpty())
                    put("profile_image_url", avatar?.let { if (it.startsWith("http")) it else "$AVATARS$it" })
                    put("is_verified", row["is_verified"]?.jsonPrimitive?.booleanOrNull ?: false)
                }
            }))
        }
    }

    fun followingPrivacy(caller: Caller, params: JsonObject): JsonElement = JsonPrimitive(caller.require() in privateFollowing)

    fun setFollowingPrivacy(caller: Caller, params: JsonObject): JsonElement {
        val me = caller.require()
        val isPrivate = params["p_is_private"]?.jsonPrimitive?.boolean ?: throw restError(400, "22023", "p_is_private is required")
        if (isPrivate) privateFollowing += me else privateFollowing -= me
        return JsonPrimitive(isPrivate)
    }

    /** True when the well-formed username is taken by no one but the excluded user. */
    fun usernameAvailable(caller: Caller, params: JsonObject): JsonElement {
        val username = params.param("p_username")?.trim()?.removePrefix("@")?.lowercase().orEmpty()
        val exclude = params.param("p_exclude_user_id")
        if (!Regex("^[a-z0-9._]{3,30}$").matches(username)) return JsonPrimitive(false)
        return JsonPrimitive(standIn.tables.table("profiles").rows.none {
            it.text("username")?.lowercase() == username && it.text("id") != exclude
        })
    }

    companion object {
        const val SHOWN = 100
        /** Public URLs of the profile-avatars bucket on this stand-in. */
        private val AVATARS = "http://127.0.0.1:${System.getProperty("fenletix.stub.port") ?: SupabaseStandIn.DEFAULT_PORT}" +
            "/storage/v1/object/public/profile-avatars/"
    }
}
