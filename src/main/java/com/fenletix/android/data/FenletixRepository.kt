/*
 * Wraps the shared Supabase client so the app has one place for auth, event and ticket listing,
 * bookings, payment-proof review, event teams, follows, favorites and profile editing. Reads are
 * Postgrest table selects, usually filtered by the signed-in user's id and then sorted or joined
 * on the client. Writes that need server logic call named RPC functions, with arguments built by
 * encoding a parameter class into a JSON object through rpcJson. Most user-scoped methods first
 * read the user from the client's auth session, then return an empty result or throw when there is
 * none. Two storage buckets hold avatars and payment proofs; an avatar upload stores the file
 * before pointing the profile at it and deletes the file if that update fails.
 */
package com.fenletix.android.data

import android.util.Patterns
import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.result.PostgrestResult
import io.github.jan.supabase.storage.storage
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.time.OffsetDateTime
import java.util.UUID
import kotlin.time.Duration.Companion.seconds

/**
 * explicitNulls and encodeDefaults make every property of a parameter class appear in the encoded
 * object, with unset values written as JSON null and defaulted values written out, so each RPC
 * receives its full argument set.
 */
private val rpcJson = Json {
    explicitNulls = true
    encodeDefaults = true
}

/**
 * Encodes value with rpcJson using the serializer resolved for the reified type T; jsonObject
 * throws if T does not encode to a JSON object, for example a list or a primitive.
 */
private inline fun <reified T> rpcParams(value: T): JsonObject {
    return rpcJson.encodeToJsonElement(rpcJson.serializersModule.serializer<T>(), value).jsonObject
}

/**
 * Trims and maps blank to null: "  abc " becomes "abc", while "   " and null both become null, so
 * optional fields are sent as null rather than as empty text.
 */
private fun String?.clean(): String? = this?.trim()?.takeIf { it.isNotEmpty() }

class FenletixRepository {
    /**
     * All session state this class reads, such as the signed-in user, comes through this client
     * reference; the class keeps no other fields.
     */
    private val supabase = FenletixSupabase.client

    /**
     * Non-suspending: reads the session already held by the auth plugin instead of asking the
     * server, and returns null when nobody is signed in.
     */
    fun currentUserId(): String? {
        return supabase.auth.currentUserOrNull()?.id
    }

    /**
     * Credentials are passed exactly as given, without trimming; failures from the auth call
     * propagate to the caller, and on success later currentUserOrNull calls see the user.
     */
    suspend fun signIn(email: String, password: String) {
        supabase.auth.signInWith(Email) {
            this.email = email
            this.password = password
        }
    }

    /**
     * Like signIn, the email and password are passed through untrimmed, and any error from the
     * auth call reaches the caller unchanged.
     */
    suspend fun signUp(email: String, password: String) {
        supabase.auth.signUpWith(Email) {
            this.email = email
            this.password = password
        }
    }

    suspend fun signOut() {
        supabase.auth.signOut()
    }

    /**
     * Fetches every category row with no filter and orders the list on the client with
     * CategoryNameComparator.
     */
    suspend fun categories(): List<FenletixCategory> {
        return supabase.from("categories")
            .select()
            .decodeList<FenletixCategory>()
            .sortedWith(CategoryNameComparator())
    }

    /**
     * Returns only active ticket types of the given event. A null sortOrder maps to Int.MAX_VALUE,
     * so unnumbered types fall after the numbered ones: orders 2, null, 1 come back as 1, 2, null.
     * sortedBy is stable, so ties keep the server's order.
     */
    suspend fun eventTicketTypes(eventId: String): List<FenletixEventTicketType> {
        return supabase.from("event_ticket_types")
            .select {
                filter {
                    eq("event_id", eventId)
                    eq("is_active", true)
                }
            }
            .decodeList<FenletixEventTicketType>()
            .sortedBy { it.sortOrder ?: Int.MAX_VALUE }
    }

    /**
     * Keeps only rows that are both published and public, then sorts them ascending by startsAt on
     * the client; favoriteEvents reuses this list and its order.
     */
    suspend fun publicEvents(): List<FenletixEvent> {
        return supabase.from("events")
            .select {
                filter {
                    eq("status", "published")
                    eq("visibility", "public")
                }
            }
            .decodeList<FenletixEvent>()
            .sortedBy { it.startsAt }
    }

    /**
     * Books several ticket selections for one event in a single RPC and then reads the created
     * booking back. Throws IllegalStateException when signed out or when the RPC reports failure,
     * IllegalArgumentException for an empty selection list, and NoSuchElementException when the
     * read-back finds no row.
     */
    suspend fun createMixedBooking(
        eventId: String,
        selections: List<FenletixTicketSelection>,
    ): FenletixBooking {
        // Checked before any network call so an anonymous caller fails locally; the id is reused
        // below to limit the read-back to the caller's own bookings.
        val attendeeId = supabase.auth.currentUserOrNull()?.id
            ?: error("Authentication required")
        require(selections.isNotEmpty())

        // The decoded MixedBookingResult supplies the success flag checked next and the bookingId
        // used in the read-back.
        val result = supabase.postgrest.rpc(
            function = "create_mixed_ticket_booking",
            parameters = rpcJson.encodeToJsonElement(
                MixedBookingParameters(
                    eventId = eventId,
                    items = selections,
                )
            ).jsonObject,
        ).decodeAs<MixedBookingResult>()

        // A false success flag throws here, so no booking is read back after a refused request.
        check(result.success)

        // first() throws instead of returning null when nothing matches, so callers always get a
        // booking or an exception.
        return supabase.from("bookings")
            .select {
                filter {
                    eq("", result.bookingId)
                    eq("attendee_id", attendeeId)
                }
                limit(1)
            }
            .decodeList<FenletixBooking>()
            .first()
    }

    /**
     * Pairs each of the caller's bookings with its event; a signed-out caller gets an empty list
     * without any query.
     */
    suspend fun myBookings(): List<Pair<FenletixBooking, FenletixEvent?>> {
        val userId = supabase.auth.currentUserOrNull()?.id ?: return emptyList()

        val bookings = supabase.from("bookings")
            .select {
                filter {
                    eq("attendee_id", userId)
                }
            }
            .decodeList<FenletixBooking>()
            .sortedWith(MyBookingsUpdatedAtComparator())

        // Every events row the client can read is fetched, not only the booked ones, and indexed
        // by id; a booking whose event is absent from that result pairs with null instead of being
        // dropped.
        val allEvents = supabase.from("events").select().decodeList<FenletixEvent>()
        val eventById = allEvents.associateBy { it.id }

        return bookings.map { booking ->
            booking to eventById[booking.eventId]
        }
    }

    /**
     * Events organized by the signed-in user, newest startsAt first; the organizer methods below
     * build on this list.
     */
    suspend fun myEvents(): List<FenletixEvent> {
        val userId = supabase.auth.currentUserOrNull()?.id ?: return emptyList()

        return supabase.from("events")
            .select {
                filter {
                    eq("organizer_id", userId)
                }
            }
            .decodeList<FenletixEvent>()
            .sortedWith(compareByDescending { it.startsAt })
    }

    /**
     * Bookings of the caller's own events, each paired with its event and sorted with
     * OrganizerBookingsCreatedAtComparator.
     */
    suspend fun organizerBookings(): List<Pair<FenletixBooking, FenletixEvent>> {
        val events = myEvents()
        val eventById = events.associateBy { it.id }
        // Returning early skips the bookings query entirely for users who organize no events.
        if (eventById.isEmpty()) return emptyList()

        // All readable bookings are fetched and filtered in memory by event id, so the cost
        // follows the size of the whole result, not only this organizer's share.
        val bookings = supabase.from("bookings")
            .select()
            .decodeList<FenletixBooking>()
            .filter { eventById.containsKey(it.eventId) }
            .sortedWith(OrganizerBookingsCreatedAtComparator())

        // The filter above already guarantees every lookup succeeds, so mapNotNull keeps each
        // remaining booking; the ?.let gives the pair its non-null event type.
        return bookings.mapNotNull { booking ->
            eventById[booking.eventId]?.let { event -> booking to event }
        }
    }

    /**
     * Joins three reads on the client: the caller's events, bookings in payment_review status
     * limited to those events, then pending proofs limited to those bookings. A pending proof for
     * someone else's booking finds no entry in bookingById and is skipped.
     */
    suspend fun organizerPendingPayments(): List<FenletixOrganizerPaymentReview> {
        val events = myEvents()
        val eventById = events.associateBy { it.id }
        if (eventById.isEmpty()) return emptyList()

        val bookingById = supabase.from("bookings")
            .select {
                filter {
                    eq("status", "payment_review")
                }
            }
            .decodeList<FenletixBooking>()
            .filter { booking -> eventById.containsKey(booking.eventId) }
            .associateBy { it.id }
        // No reviewable bookings means no proof can match, so the proofs query is skipped.
        if (bookingById.isEmpty()) return emptyList()

        return supabase.from("payment_proofs")
            .select {
                filter {
                    eq("status", "pending")
                }
            }
            .decodeList<FenletixPaymentProof>()
            .mapNotNull { proof ->
                val booking = bookingById[proof.bookingId] ?: return@mapNotNull null
                // bookingById holds only bookings whose event is in eventById, so this lookup
                // succeeds; the guard keeps the event type non-null.
                val event = eventById[booking.eventId] ?: return@mapNotNull null
                FenletixOrganizerPaymentReview(
                    proof = proof,
                    booking = booking,
                    event = event,
                )
            }
            .sortedWith(OrganizerPendingPaymentsCreatedAtComparator())
    }

    /**
     * Turns a stored proof reference into a signed link valid for 300 seconds, that is five
     * minutes, from the payment-proofs bucket.
     */
    suspend fun paymentProofSignedUrl(rawPath: String): String {
        // Fails locally with IllegalStateException for a signed-out caller before any path work or
        // storage call.
        supabase.auth.currentUserOrNull() ?: error("Authentication required")
        val path = normalizePaymentProofPath(rawPath)
        // A reference such as "payment-proofs/" leaves nothing after normalizing and fails with
        // MISSING_PAYMENT_PROOF instead of asking storage for an empty path.
        if (path.isBlank()) throw IllegalArgumentException("MISSING_PAYMENT_PROOF")
        return supabase.storage.from("payment-proofs").createSignedUrl(path, 300.seconds)
    }

    /**
     * Sends the proof id as given with no local session or input check; the decoded approval
     * result comes from the server.
     */
    suspend fun approvePaymentProof(proofId: String): FenletixPaymentApprovalResult {
        return supabase.postgrest.rpc(
            function = "approve_payment_proof",
            parameters = rpcJson.encodeToJsonElement(
                PaymentProofIdParameters(paymentProofId = proofId)
            ).jsonObject,
        ).decodeAs<FenletixPaymentApprovalResult>()
    }

    suspend fun rejectPaymentProof(proofId: String, reason: String): FenletixPaymentProof {
        // A blank or whitespace-only reason throws IllegalArgumentException before any network
        // call; the trimmed text is what gets sent.
        val trimmedReason = reason.trim()
        require(trimmedReason.isNotEmpty())
        return supabase.postgrest.rpc(
            function = "reject_payment_proof",
            parameters = rpcJson.encodeToJsonElement(
                RejectPaymentProofParameters(
                    paymentProofId = proofId,
                    rejectionReason = trimmedReason,
                )
            ).jsonObject,
        ).decodeAs<FenletixPaymentProof>()
    }

    /**
     * Returns the raw PostgrestResult undecoded, leaving it to the caller to read the response.
     */
    suspend fun acceptEventTeamInvitation(invitationId: String): PostgrestResult {
        return supabase.postgrest.rpc(
            function = "accept_event_team_invitation_by_id",
            parameters = rpcJson.encodeToJsonElement(
                InvitationIdParameters(invitationId = invitationId)
            ).jsonObject,
        )
    }

    /**
     * The server's boolean reply is decoded and returned as is.
     */
    suspend fun declineEventTeamInvitation(invitationId: String): Boolean {
        return supabase.postgrest.rpc(
            function = "decline_event_team_invitation_by_id",
            parameters = rpcJson.encodeToJsonElement(
                InvitationIdParameters(invitationId = invitationId)
            ).jsonObject,
        ).decodeAs<Boolean>()
    }

    /**
     * Lists team members of one event through an RPC rather than a table select, decoding the rows
     * into FenletixEventTeamMember.
     */
    suspend fun eventTeam(eventId: String): List<FenletixEventTeamMember> {
        return supabase.postgrest.rpc(
            function = "list_event_team",
            parameters = rpcJson.encodeToJsonElement(
                EventIdParameters(eventId = eventId)
            ).jsonObject,
        ).decodeAs<List<FenletixEventTeamMember>>()
    }

    /**
     * Lists the invitations of one event through an RPC, decoding rows into
     * FenletixEventTeamInvitation.
     */
    suspend fun eventTeamInvitations(eventId: String): List<FenletixEventTeamInvitation> {
        return supabase.postgrest.rpc(
            function = "list_event_team_invitations",
            parameters = rpcJson.encodeToJsonElement(
                EventIdParameters(eventId = eventId)
            ).jsonObject,
        ).decodeAs<List<FenletixEventTeamInvitation>>()
    }

    /**
     * Invites a person by email to an event team. The role must be exactly "scanner" or "manager",
     * and canScan is sent independently of the role.
     */
    suspend fun inviteEventTeamMember(
        eventId: String,
        email: String,
        role: String,
        canScan: Boolean,
    ): FenletixCreatedEventTeamInvitation {
        require(role == "scanner" || role == "manager")
        val normalizedEmail = email.trim().lowercase()
        require(Patterns.EMAIL_ADDRESS.matcher(normalizedEmail).matches())
        // The RPC returns a list of rows and only the first is kept; first() throws
        // NoSuchElementException if it comes back empty.
        return supabase.postgrest.rpc(
            function = "invite_event_team_member",
            parameters = rpcJson.encodeToJsonElement(
                InviteTeamParameters(
                    eventId = eventId,
                    email = normalizedEmail,
                    role = role,
                    canScan = canScan,
                )
            ).jsonObject,
        ).decodeAs<List<FenletixCreatedEventTeamInvitation>>().first()
    }

    suspend fun myAssignedEvents(): List<FenletixAssignedEvent> {
        // Sends no parameters, so the server decides which user the listed assignments belong to.
        return supabase.postgrest.rpc(function = "list_my_assigned_events")
            .decodeAs<List<FenletixAssignedEvent>>()
    }

    suspend fun myEventTeamInvitations(): List<FenletixMyEventTeamInvitation> {
        // Like myAssignedEvents, sends no parameters and relies on the server to identify the
        // caller.
        return supabase.postgrest.rpc(function = "list_my_event_team_invitations")
            .decodeAs<List<FenletixMyEventTeamInvitation>>()
    }

    suspend fun revokeEventTeamInvitation(invitationId: String): Boolean {
        // Sends only the invitation id and returns the server's boolean reply.
        return supabase.postgrest.rpc(
            function = "revoke_event_team_invitation",
            parameters = rpcJson.encodeToJsonElement(
                InvitationIdParameters(invitationId = invitationId)
            ).jsonObject,
        ).decodeAs<Boolean>()
    }

    suspend fun revokeEventTeamMember(membershipId: String): Boolean {
        // Takes a membership id, not a user id, and returns the server's boolean reply.
        return supabase.postgrest.rpc(
            function = "revoke_event_team_member",
            parameters = rpcJson.encodeToJsonElement(
                MembershipIdParameters(membershipId = membershipId)
            ).jsonObject,
        ).decodeAs<Boolean>()
    }

    suspend fun updateEventTeamMember(
        membershipId: String,
        role: String,
        canScan: Boolean,
        active: Boolean,
    ): Boolean {
        // Unlike inviteEventTeamMember, role is not checked locally here; it goes to the server as
        // given.
        return supabase.postgrest.rpc(
            function = "update_event_team_member",
            parameters = rpcJson.encodeToJsonElement(
                UpdateTeamMemberParameters(
                    membershipId = membershipId,
                    role = role,
                    canScan = canScan,
                    active = active,
                )
            ).jsonObject,
        ).decodeAs<Boolean>()
    }

    suspend fun getFollowingPrivacy(): Boolean {
        // Takes no parameters and decodes the server's single boolean reply.
        return supabase.postgrest.rpc("fenletix_get_following_privacy")
            .decodeAs<Boolean>()
    }

    suspend fun profileSocialStats(userId: String): FenletixProfileSocialStats {
        // The RPC returns rows; an empty result falls back to a default-constructed
        // FenletixProfileSocialStats instead of failing.
        return supabase.postgrest.rpc(
            function = "fenletix_profile_social_stats",
            parameters = rpcJson.encodeToJsonElement(
                ProfileSocialStatsParameters(userId = userId)
            ).jsonObject,
        ).decodeAs<List<FenletixProfileSocialStats>>()
            .firstOrNull()
            ?: FenletixProfileSocialStats()
    }

    /**
     * Delegates directly to publicProfileEvents, so both names always return the same list.
     */
    suspend fun publicEventsForOrganizer(userId: String): List<FenletixEvent> =
        publicProfileEvents(userId)

    suspend fun publicProfileEvents(userId: String): List<FenletixEvent> {
        // Published public events of one organizer, newest startsAt first; unlike myEvents it
        // excludes drafts and non-public events.
        return supabase.from("events")
            .select {
                filter {
                    eq("organizer_id", userId)
                    eq("status", "published")
                    eq("visibility", "public")
                }
            }
            .decodeList<FenletixEvent>()
            .sortedByDescending { it.startsAt }
    }

    suspend fun setFollowingPrivacy(isPrivate: Boolean): Boolean {
        // Encodes the flag into FollowingPrivacyParameters and returns the boolean the server
        // sends back.
        return supabase.postgrest.rpc(
            function = "fenletix_set_following_privacy",
            parameters = rpcJson.encodeToJsonElement(
                FollowingPrivacyParameters(isPrivate = isPrivate)
            ).jsonObject,
        ).decodeAs<Boolean>()
    }

    suspend fun socialConnections(
        userId: String,
        kind: String,
    ): FenletixSocialConnectionsResponse {
        // kind is passed through without local validation; the server response is decoded into
        // FenletixSocialConnectionsResponse.
        return supabase.postgrest.rpc(
            function = "fenletix_social_connections",
            parameters = rpcJson.encodeToJsonElement(
                SocialConnectionsParameters(userId = userId, kind = kind)
            ).jsonObject,
        ).decodeAs<FenletixSocialConnectionsResponse>()
    }

    /**
     * Two round trips: the toggle RPC's reply is ignored, then the stats are read again, so the
     * returned counts reflect the state after the toggle.
     */
    suspend fun toggleFollow(userId: String): FenletixProfileSocialStats {
        // A blank id throws IllegalArgumentException before any network call.
        require(userId.isNotBlank())
        supabase.postgrest.rpc(
            function = "fenletix_toggle_follow",
            parameters = rpcJson.encodeToJsonElement(
                ToggleFollowParameters(targetUserId = userId)
            ).jsonObject,
        )
        return profileSocialStats(userId)
    }

    /**
     * Non-suspending. Null or blank input gives null, an absolute http or https URL (checked
     * case-insensitively) is returned unchanged, and anything else is treated as an object path in
     * profile-avatars and turned into its public URL.
     */
    fun profileAvatarPublicUrl(path: String?): String? {
        val value = path?.trim().orEmpty()
        if (value.isEmpty()) return null
        if (value.startsWith("http://", ignoreCase = true) ||
            value.startsWith("https://", ignoreCase = true)
        ) {
            return value
        }
        return supabase.storage.from("profile-avatars").publicUrl(value)
    }

    suspend fun removeProfileAvatar(oldPath: String?) {
        // Signed-out callers fail with IllegalStateException before the profile or storage is
        // touched.
        val userId = supabase.auth.currentUserOrNull()?.id
            ?: error("Authentication required")

        // The profile is cleared before the file is deleted, so a failed delete leaves an unused
        // file rather than a profile pointing at a missing one.
        supabase.from("profiles")
            .update(AvatarPathPayload(avatarPath = null)) {
                filter {
                    eq("", userId)
                }
            }

        val previousPath = oldPath?.trim().orEmpty()
        // Values starting with "http" are treated as external URLs and never deleted; delete
        // failures are swallowed by runCatching.
        if (previousPath.isNotEmpty() && !previousPath.startsWith("http", ignoreCase = true)) {
            runCatching {
                supabase.storage.from("profile-avatars").delete(previousPath)
            }
        }
    }

    /**
     * Order is upload, then profile update, then removal of the old file. Only a failed profile
     * update triggers rollback of the new file, and the caller receives the stored path.
     */
    suspend fun uploadProfileAvatar(
        jpegBytes: ByteArray,
        oldPath: String?,
    ): String {
        // Empty input fails with INVALID_AVATAR before authentication or any upload.
        if (jpegBytes.isEmpty()) throw IllegalArgumentException("INVALID_AVATAR")
        val userId = supabase.auth.currentUserOrNull()?.id
            ?: error("Authentication required")
        // A user id "AB12" gives "ab12/<random uuid>.jpg", so each upload gets a fresh name in the
        // user's folder.
        val path = "${userId.lowercase()}/${UUID.randomUUID().toString().lowercase()}.jpg"
        val bucket = supabase.storage.from("profile-avatars")

        bucket.upload(path, jpegBytes) {
            // With upsert off, an existing object at the same path makes the upload fail instead
            // of replacing it.
            upsert = false
        }

        try {
            supabase.from("profiles")
                .update(AvatarPathPayload(avatarPath = path)) {
                    filter {
                        eq("", userId)
                    }
                }

            val previousPath = oldPath?.trim().orEmpty()
            if (
                previousPath.isNotEmpty() &&
                !previousPath.startsWith("http", ignoreCase = true)
            ) {
                // Old-file delete errors are swallowed here so they never reach the catch block
                // and never roll back a successful update.
                runCatching {
                    bucket.delete(previousPath)
                }
            }
        } catch (error: Throwable) {
            // Remove the freshly uploaded file when the profile could not be updated.
            runCatching {
                // Rollback is best effort; the original error is rethrown even if this delete
                // fails.
                bucket.delete(path)
            }
            throw error
        }

        return path
    }

    /**
     * Normalizes and validates the input, checks that the username is free, writes all fields in
     * one update, then reads the profile back.
     */
    suspend fun updateProfile(
        displayName: String?,
        username: String?,
        bio: String?,
        profileUrl: String?,
        phone: String?,
        city: String?,
        countryCode: String?,
    ): FenletixProfile {
        val userId = supabase.auth.currentUserOrNull()?.id
            ?: error("Authentication required")
        // "@Name " becomes "name"; a null or blank username stays null and skips the availability
        // check.
        val normalizedUsername = username.clean()
            ?.removePrefix("@")
            ?.lowercase()
            ?.also { require(Regex("").matches(it)) }
        val normalizedCountryCode = countryCode.clean()
            ?.uppercase()
            ?.also { require(Regex("").matches(it)) }
        val normalizedProfileUrl = profileUrl.clean()?.let { url ->
            if (url.startsWith("http")) url else "https://$url"
        }

        if (normalizedUsername != null) {
            val isAvailable = supabase.postgrest.rpc(
                function = "is_fenletix_username_available",
                parameters = rpcJson.encodeToJsonElement(
                    UsernameAvailabilityParameters(
                        username = normalizedUsername,
                        excludeUserId = userId,
                    )
                ).jsonObject,
            ).decodeAs<Boolean>()
            // A taken name is still accepted when it equals the caller's current username ignoring
            // case, so resaving an unchanged profile passes.
            require(isAvailable || currentProfile()?.username?.lowercase() == normalizedUsername)
        }

        supabase.from("profiles")
            .update(
                ProfileUpdatePayload(
                    username = normalizedUsername,
                    displayName = displayName.clean(),
                    bio = bio.clean(),
                    profileUrl = normalizedProfileUrl,
                    phone = phone.clean(),
                    city = city.clean(),
                    countryCode = normalizedCountryCode,
                )
            ) {
                filter {
                    eq("", userId)
                }
            }

        // The profile is re-read after the update; a missing row throws PROFILE_NOT_FOUND.
        return currentProfile() ?: error("PROFILE_NOT_FOUND")
    }

    /**
     * Inserts a published event and then syncs its ticket types, returning the new event id.
     * Throws when signed out, when a date fails OffsetDateTime parsing, or when endsAt is not
     * strictly after startsAt.
     */
    suspend fun createEvent(
        categoryId: String,
        title: String,
        description: String?,
        startsAt: String,
        endsAt: String?,
        timezone: String,
        venueName: String?,
        addressText: String?,
        city: String,
        countryCode: String,
        capacity: Int?,
        isFree: Boolean,
        currency: String,
        paymentInstructions: String?,
        visibility: String,
        ticketTypes: List<FenletixTicketTypeDraft>,
    ): String {
        val organizerId = supabase.auth.currentUserOrNull()?.id
            ?: error("Authentication required")
        val startInstant = OffsetDateTime.parse(startsAt)
        // isAfter is strict, so an end equal to the start is rejected with
        // IllegalArgumentException.
        endsAt?.also { require(OffsetDateTime.parse(it).isAfter(startInstant)) }
        val cleanCountryCode = countryCode.uppercase()

        // The insert selects the new row back because the sync below needs its generated id. For a
        // paid event, price is the cheapest draft price: drafts at 10.0 and 25.0 give 10.0. minOf
        // throws on an empty ticket list.
        val event = supabase.from("events")
            .insert(
                NewEventPayload(
                    organizerId = organizerId,
                    categoryId = categoryId,
                    title = title.trim(),
                    description = description.clean(),
                    status = "published",
                    visibility = visibility,
                    startsAt = startsAt,
                    endsAt = endsAt,
                    timezone = timezone,
                    venueName = venueName.clean(),
                    addressText = addressText.clean(),
                    city = city.trim(),
                    countryCode = cleanCountryCode,
                    capacity = capacity,
                    isFree = isFree,
                    price = if (isFree) null else ticketTypes.minOf { it.price },
                    currency = currency,
                    paymentInstructions = if (isFree) null else paymentInstructions.clean(),
                )
            ) { select() }
            .decodeList<FenletixEvent>()
            .first()

        // Each draft is trimmed and cleaned; free events send 0.0 for every ticket whatever the
        // draft price, and all tickets share the event's currency.
        supabase.postgrest.rpc(
            function = "sync_event_ticket_types",
            parameters = rpcJson.encodeToJsonElement(
                SyncTicketTypesParameters(
                    eventId = event.id,
                    ticketTypes = ticketTypes.map { ticket ->
                        SyncTicketTypeRow(
                            id = ticket.id,
                            name = ticket.name.trim(),
                            description = ticket.description.clean(),
                            price = if (isFree) 0.0 else ticket.price,
                            currency = currency,
                            quantityAvailable = ticket.quantityAvailable,
                        )
                    },
                )
            ).jsonObject,
        )

        return event.id
    }

    /**
     * Null both when signed out and when no profile row exists for the user.
     */
    suspend fun currentProfile(): FenletixProfile? {
        val userId = supabase.auth.currentUserOrNull()?.id ?: return null
        return profile(userId)
    }

    /**
     * Queries with limit(1) and returns firstOrNull, so a missing row gives null rather than an
     * exception.
     */
    suspend fun profile(userId: String): FenletixProfile? {
        return supabase.from("profiles")
            .select {
                filter {
                    eq("", userId)
                }
                limit(1)
            }
            .decodeList<FenletixProfile>()
            .firstOrNull()
    }

    /**
     * Favorites are matched against publicEvents, so a favorited event that is no longer published
     * and public is left out, and the result keeps that list's ascending startsAt order.
     */
    suspend fun favoriteEvents(): List<FenletixEvent> {
        val userId = supabase.auth.currentUserOrNull()?.id ?: return emptyList()
        val favoriteEventIds = supabase.from("favorites")
            .select {
                filter {
                    eq("user_id", userId)
                }
            }
            .decodeList<FenletixFavorite>()
            .map { it.eventId }
            .toSet()

        return publicEvents().filter { it.id in favoriteEventIds }
    }

    /**
     * Non-suspending session check; it reads the same local state as currentUserId.
     */
    fun isAuthenticated(): Boolean {
        return supabase.auth.currentUserOrNull() != null
    }

    /**
     * Signed-out callers get false without a query; limit(1) turns the select into an existence
     * check.
     */
    suspend fun isFavorite(eventId: String): Boolean {
        val userId = supabase.auth.currentUserOrNull()?.id ?: return false
        return supabase.from("favorites")
            .select {
                filter {
                    eq("user_id", userId)
                    eq("event_id", eventId)
                }
                limit(1)
            }
            .decodeList<FenletixFavorite>()
            .isNotEmpty()
    }

    suspend fun setFavorite(eventId: String, isFavorite: Boolean) {
        // Unlike isFavorite, a signed-out caller gets an IllegalStateException here.
        val userId = supabase.auth.currentUserOrNull()?.id ?: error("Authentication required")
        // Marking uses upsert and unmarking deletes by user and event id; whether the pair already
        // existed is not checked.
        if (isFavorite) {
            supabase.from("favorites").upsert(
                FenletixFavorite(userId = userId, eventId = eventId)
            )
        } else {
            supabase.from("favorites").delete {
                filter {
                    eq("user_id", userId)
                    eq("event_id", eventId)
                }
            }
        }
    }

    // Reduces a raw proof reference (URL or path) to the object path inside the payment-proofs bucket.
    private fun normalizePaymentProofPath(raw: String): String {
        // Decoding first turns "a%2Fb.png" into "a/b.png"; URLDecoder also turns "+" into a space.
        // Full URLs are reduced to their path, which drops host and query; if URI parsing fails
        // the whole decoded string is kept and the marker search still cuts off the prefix.
        var value = URLDecoder.decode(raw.trim(), StandardCharsets.UTF_8.toString())
        if (value.contains("://")) {
            value = runCatching { URI(value).path }.getOrDefault(value)
        }
        value = value.trim(*charArrayOf())

        // The first listed marker present wins, and the value is cut after its last occurrence:
        // ".../storage/v1/object/sign/payment-proofs/u1/p.png" gives "u1/p.png".
        for (marker in listOf(
            "storage/v1/object/sign/payment-proofs/",
            "storage/v1/object/public/payment-proofs/",
            "storage/v1/object/payment-proofs/",
            "object/sign/payment-proofs/",
            "object/public/payment-proofs/",
            "object/payment-proofs/",
            "payment-proofs/",
        )) {
            // Both sides are lowercased only for matching, so the returned object path keeps its
            // original case.
            val markerIndex = value.lowercase().lastIndexOf(marker.lowercase())
            if (markerIndex >= 0) {
                value = value.substring(markerIndex + marker.length)
                break
            }
        }

        // Drops any query string that survives, such as one left when URI parsing failed.
        return value.substringBefore('?').trim(*charArrayOf())
    }
}
