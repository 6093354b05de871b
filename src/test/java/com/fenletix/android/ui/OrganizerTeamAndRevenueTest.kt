/*
 * Drives the organizer-side screens under Robolectric: the dashboard, the event team screen, an
 * invitee's team access screen, the revenue analytics and the entry scanner. Each test first sets
 * up accounts and data through FenletixRepository by signing up, signing in, inviting or booking.
 * It then shows one composable with compose.show and waits on texts with awaitText before it
 * clicks or asserts. The signed-in session is shared between the test and the screens, so
 * switching user partway through a test changes who the next screen request acts as. The book and
 * entryCode helpers build bookings and a signed entry token without going through the UI.
 */
package com.fenletix.android.ui

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.core.FenletixSupabase
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixSecureEntryToken
import com.fenletix.android.data.TicketRepository
import com.fenletix.android.data.TicketSecurityRepository
import com.fenletix.android.data.base64Url
import com.fenletix.android.data.toJwk
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.postgrest
import io.ktor.client.call.body
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.time.Instant
import com.fenletix.android.data.FenletixTicketSelection
import com.fenletix.android.data.PaymentProofRepository
import com.fenletix.stubs.StandInTables
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
// At 320dp wide: wider, a text field in a dialog never lets Compose idle under Robolectric.
@Config(qualifiers = "w320dp-h1600dp")
class OrganizerTeamAndRevenueTest {
    /**
     * The rule starts with no content; each screen gets its own activity from show.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Screens built without a repository still act as whoever this instance last signed in, which
     * the revenue and scanner tests rely on.
     */
    private val repository = FenletixRepository()

    @After
    fun signOut() = runBlocking {
        if (repository.isAuthenticated()) repository.signOut()
    }

    /** Signs a new user up (which signs them in) and returns their email. */
    private fun signUpMember(): String = "member-${UUID.randomUUID()}@fenletix.test".also {
        runBlocking { repository.signUp(it, "secret-42") }
    }

    /**
     * single throws unless the organizer owns exactly one event with this id, so a missing event
     * fails here and not later inside the screen.
     */
    private fun organizerEvent(id: String): FenletixEvent = runBlocking { repository.myEvents() }.single { it.id == id }

    @Test
    fun theDashboardCountsTheOrganizersEventsAndOpensEachTool() {
        repository.signInAsOrganizer()
        // Read before the screen loads; the tile asserted below must show the same count that the
        // screen fetches.
        val eventCount = runBlocking { repository.myEvents() }.size
        val opened = mutableListOf<String>()
        compose.show {
            OrganizerDashboardScreen(
                "en", repository,
                onEvents = { opened += "events" }, onBookings = { opened += "bookings" },
                onTeam = { opened += "team:${it.title}" }, onPayments = { opened += "payments" },
                onScanner = { opened += "scanner" }, onMyTeamAccess = { opened += "access" }, onAnalytics = { opened += "analytics" },
            )
        }
        compose.awaitText("Organizer dashboard")
        // Loaded once the spinner goes; the tiles below it then stay where they are.
        compose.waitUntil(10_000) { compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("$eventCount").assertExists()
        // Both counts must be zero, so the organizer must start with no invitation and no assigned
        // event of their own.
        compose.onNodeWithText("0 invitations · 0 events").assertExists()
        // Clicks in a fixed order, because the callbacks append to opened in that same order and
        // the list is compared as a whole.
        listOf("Analytics", "My events", "Bookings", "My team access", "Payments", "Entry scanner").forEach {
            compose.onNodeWithText(it).performClick()
        }
        // The Team tile does not call back at once: it lists the events, and onTeam receives the
        // event picked, which is recorded by its title.
        compose.onNodeWithText("Team").performClick()
        compose.onNodeWithText("Rumba au Fleuve").performClick()
        assertEquals(listOf("analytics", "events", "bookings", "access", "payments", "scanner", "team:Rumba au Fleuve"), opened)
    }

    @Test
    fun theOrganizerInvitesByEmailAndCancelsTheInvitation() {
        val email = signUpMember()
        repository.signInAsOrganizer()
        compose.show { EventTeamScreen("en", repository, organizerEvent(StandInTables.EVENT_FILM)) }
        compose.awaitText("No active members.")
        compose.onNodeWithText("Invite a member").performClick()
        compose.onNodeWithText("Email").performTextInput(email)
        // Picks the second selectable option; the member row later expected to read "manager"
        // comes from this choice.
        compose.onAllNodes(isSelectable())[1].performClick()
        compose.onNodeWithText("Invite").performClick()
        compose.awaitText("Email invitation sent successfully.")
        compose.onNodeWithText("OK").performClick()
        compose.awaitText(email)
        compose.onNodeWithText("manager • Scanner", substring = true).assertExists()

        // Cancelling a pending invitation takes its email off the list, while the server keeps the
        // row and marks it revoked rather than deleting it.
        compose.onNodeWithText("Cancel").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(email)).fetchSemanticsNodes().isEmpty() }
        val invitation = runBlocking { repository.eventTeamInvitations(StandInTables.EVENT_FILM) }.single { it.invitedEmail == email }
        assertEquals("revoked", invitation.status)
    }

    @Test
    fun anInvitationWithABadEmailIsRefusedByTheCode() {
        repository.signInAsOrganizer()
        compose.show { EventTeamScreen("en", repository, organizerEvent(StandInTables.EVENT_FILM)) }
        compose.awaitText("No active members.")
        compose.onNodeWithText("Invite a member").performClick()
        compose.onNodeWithText("Email").performTextInput("not-an-email")
        compose.onNodeWithText("Invite").performClick()
        // Kotlin's require() without a message throws with this text, so the bad email is refused
        // before any request is made; the dialog stays open and nothing is stored.
        compose.awaitText("Failed requirement.")
        compose.onNodeWithText("Invite to team").assertExists()
        assertTrue(runBlocking { repository.eventTeamInvitations(StandInTables.EVENT_FILM) }.none { it.invitedEmail == "not-an-email" })
    }

    @Test
    fun anInviteeAcceptsOpensTheScannerAndLosesTheEventWhenRevoked() {
        val email = signUpMember()
        repository.signInAsOrganizer()
        // The invitation is created directly so that only the invitee's side goes through the UI.
        runBlocking { repository.inviteEventTeamMember(StandInTables.EVENT_MARATHON, email, "scanner", true) }
        // Signing in as the invitee makes the access screen list their received invitations.
        runBlocking { repository.signIn(email, "secret-42") }
        var scanner = false
        compose.show { MyTeamAccessScreen("en", repository) { scanner = true } }
        compose.awaitText("Received invitations")
        compose.awaitText("No assigned event yet.")
        compose.onNodeWithText("Accept").performClick()
        compose.awaitText("Scan tickets")
        // Once accepted, the invitation leaves the received list and its event shows the scanner
        // action instead.
        compose.onNodeWithText("Received invitations").assertDoesNotExist()
        compose.onNodeWithText("Scan tickets").performClick()
        assertTrue(scanner)

        repository.signInAsOrganizer()
        compose.show { EventTeamScreen("en", repository, organizerEvent(StandInTables.EVENT_MARATHON)) }
        // The first screen stays composed beside this one; the revoke button is this one's alone.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Revoke")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Revoke").performClick()
        compose.awaitText("No active members.")
        runBlocking { repository.signIn(email, "secret-42") }
        // After the revoke, the invitee has no assigned event left.
        assertEquals(emptyList<Any>(), runBlocking { repository.myAssignedEvents() })
    }

    /**
     * Scrolls the single scrollable container until a node containing the text is composed, since
     * lazy rows far down do not exist before that.
     */
    private fun scrollTo(text: String) = compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text, substring = true))

    /** Books as the signed-in attendee; the booking is made though reading it back stops at the hidden filter. */
    private fun book(eventId: String, ticketTypeId: String, quantity: Int) {
        // runCatching swallows the failing read-back, so the booking row exists even though the
        // call throws.
        runCatching { runBlocking { repository.createMixedBooking(eventId, listOf(FenletixTicketSelection(ticketTypeId, quantity))) } }
    }

    @Test
    fun theOrganizerReadsTheBookingsOfThePeriodWithOrWithoutTheFreeEvents() {
        repository.signUpNewUser("buyer")
        book(StandInTables.EVENT_SCREENING, StandInTables.TICKET_TYPE_SCREENING, 2)
        // Two workshop bookings, each with its proof of payment; the organizer approves the first.
        val proofs = List(2) {
            book(StandInTables.EVENT_WORKSHOP, StandInTables.TICKET_TYPE_WORKSHOP, 1)
            // single needs exactly one pending_payment booking, so submitting the first proof must
            // move that booking out of this status before the second turn.
            val booking = runBlocking { repository.myBookings() }.single { it.first.status == "pending_payment" }.first
            // The proofs get distinct references, MP-0 and MP-1, from the List index, and List
            // collects both submitted proofs.
            runBlocking { PaymentProofRepository().submit(booking, "M-Pesa", "MP-$it", null, null, null, null) }
        }
        // The analyst both approves the proof and views the revenue screen.
        runBlocking { repository.signIn(StandInTables.ANALYST_EMAIL, StandInTables.ANALYST_PASSWORD) }
        // Only the first proof is approved; the second stays in review.
        runBlocking { repository.approvePaymentProof(proofs[0].id) }
        compose.show { OrganizerRevenueScreen("en") }
        // Two of the three requests are confirmed: the free screening and the paid workshop.
        compose.awaitText("66.7%")
        // Two confirmed bookings carry three tickets (two for the screening, one for the
        // workshop); the previous period had none, hence the zeros.
        compose.onNodeWithText("Bookings 2 (before 0) · tickets 3 (before 0)").assertExists()
        compose.onAllNodesWithText("15.00 USD").onFirst().assertExists()
        // The single unapproved proof shows as the count 1 beside the "In review" label.
        compose.onNode(hasText("1") and hasAnySibling(hasText("In review"))).assertExists()
        // The screening's two tickets are issued, none scanned yet; it is one of the best events.
        scrollTo("0/2")
        assertEquals(2, compose.onAllNodesWithText("Projection privée").fetchSemanticsNodes().size)

        scrollTo("Hide free events")
        // The filter switch is the only toggleable node; with the free screening gone, one of the
        // two workshop requests is confirmed, 1/2 = 50.0%.
        compose.onNode(isToggleable()).performClick()
        compose.awaitText("50.0%")
        compose.onNodeWithText("Projection privée").assertDoesNotExist()
        // The paid workshop must still be reachable after filtering.
        scrollTo("Atelier de production")
    }

    @Test
    fun aCustomRangeEndingYesterdayCallsTheRangeAnalyticsAndLeavesOutTodaysBookings() {
        repository.signUpNewUser("viewer")
        // This booking is made today, so a range ending yesterday must leave it out.
        book(StandInTables.EVENT_FILM, StandInTables.TICKET_TYPE_FILM, 1)
        repository.signInAsOrganizer()
        compose.show { OrganizerRevenueScreen("en") }
        compose.awaitText("Confirmation rate")
        scrollTo("Festival du film de Gombe")
        scrollTo("Dates")
        compose.onNodeWithText("Dates").performClick()
        // Opens the end date, whose label holds a year starting with 20, whatever its day.
        compose.onNodeWithText("To 20", substring = true).performClick()
        // Dates are taken in UTC so that "yesterday" matches the day the picker offers.
        val today = LocalDate.now(ZoneOffset.UTC)
        val yesterday = today.minusDays(1)
        // The picker opens on the end date's month, so a yesterday in the previous month needs one
        // step back first.
        if (yesterday.month != today.month) compose.onNodeWithContentDescription("Change to previous month").performClick()
        // Day cells carry their full date in this US English format, and hasClickAction skips any
        // non-clickable text holding the same date.
        compose.onNode(hasText(yesterday.format(DateTimeFormatter.ofPattern("MMMM d, yyyy", Locale.US)), substring = true) and hasClickAction()).performClick()
        compose.onNodeWithText("Confirm").performClick()
        // With no bookings in the range, the range analytics shows its empty state and the film
        // event drops out of the list.
        compose.awaitText("No data yet for this period")
        scrollTo("No event in this period.")
        compose.onNodeWithText("Festival du film de Gombe").assertDoesNotExist()
    }

    /**
     * The entry QR code of a new holder's film ticket. Their phone's key store cannot make the key
     * (its algorithm is a hidden string), so the ticket is bound to a key of the test's own, which
     * signs the token request as the phone would.
     */
    private fun entryCode(): String = runBlocking {
        // A fresh holder owns exactly one ticket after this booking, so single below cannot match
        // an older one.
        repository.signUpNewUser("holder")
        runCatching { repository.createMixedBooking(StandInTables.EVENT_FILM, listOf(FenletixTicketSelection(StandInTables.TICKET_TYPE_FILM, 1))) }
        val ticket = TicketRepository().myTickets().single()
        val security = TicketSecurityRepository()
        // The selfie is enrolled before the device binding is requested.
        security.enrollSelfie(ticket.id, byteArrayOf(1, 2, 3))
        // A 256-bit EC key pair whose public half is sent to the server as a JWK.
        val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        FenletixSupabase.client.postgrest.rpc("bind_ticket_device", buildJsonObject {
            put("p_ticket_id", ticket.id); put("p_biometry_kind", "android_secure_auth")
            put("p_public_key_jwk", buildJsonObject { (keys.public as ECPublicKey).toJwk().forEach { (k, v) -> put(k, v) } })
        })
        // Ticket id, binding id, a fresh nonce and the signing time, in the order the keys are
        // zipped with below; changing one order without the other breaks the signature check.
        val request = listOf(ticket.id, security.status(ticket.id).bindingId!!, UUID.randomUUID().toString(), Instant.now().toString())
        // P1363 format gives the raw fixed-length r and s values instead of a DER sequence.
        val signature = Signature.getInstance("SHA256withECDSAinP1363Format").run {
            // The signed text is the fixed prefix line followed by the four request fields, joined
            // by newlines.
            initSign(keys.private); update((listOf("FENLETIX_ENTRY_V1") + request).joinToString("\n").toByteArray()); sign()
        }
        FenletixSupabase.client.functions.invoke("fenletix-ticket-entry-token", buildJsonObject {
            listOf("ticket_id", "binding_id", "nonce", "signed_at").zip(request).forEach { (key, value) -> put(key, value) }
            // The signature travels base64url-encoded next to the fields it covers, and the
            // reply's qrValue is the code the scanner takes.
            put("signature", base64Url(signature))
        }).body<FenletixSecureEntryToken>().qrValue
    }

    @Test
    fun theScannerAdmitsATicketOnceAndShowsTheCodeOfEachRefusal() {
        // Leaves the holder signed in; the ticket code is typed before switching users.
        val code = entryCode()
        compose.show { EntryScannerScreen("en") }
        compose.onNodeWithText("Ticket code").performTextInput(code)
        // Someone outside the event's team may not scan its tickets. The function answers
        // SCANNER_NOT_AUTHORIZED, which the app reads as the first code of its list it contains.
        repository.signUpNewUser("stranger")
        // Validates as the stranger just signed up, who belongs to no event team.
        compose.onNodeWithText("Validate entry").performClick()
        compose.awaitText("NOT_AUTHORIZED")
        compose.onNodeWithText("NOT_AUTHORIZED").assertExists()

        // The organizer owns the film event, so the same code is now admitted.
        repository.signInAsOrganizer()
        compose.onNodeWithText("Validate entry").performClick()
        compose.awaitText("Entry validated")
        compose.onNodeWithText("Festival du film de Gombe").assertExists()
        // A second scan of the same code is refused as already used.
        compose.onNodeWithText("Validate entry").performClick()
        compose.awaitText("TICKET_ALREADY_USED")
        compose.onNodeWithText("Entry refused").assertExists()
    }
}
