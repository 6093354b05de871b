/*
 * Drives the ticket wallet, bookings, ticket detail, secure entry and transfer screens under
 * Robolectric, then checks the server rows behind them. Most tests start from userWithTicket,
 * which signs up a new user and books one free film ticket; tables are then read back through
 * FenletixSupabase.client or the repositories. bindToOwnKey and requestToken take the phone's part
 * in secure entry with a software EC key. The first enrolls a selfie and binds the public key; the
 * second signs a newline-joined entry text and asks the entry-token function for a token. The
 * @After hook signs out so each test starts unauthenticated.
 */
package com.fenletix.android.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.fragment.app.FragmentActivity
import com.fenletix.android.MyTicketsContent
import com.fenletix.android.core.FenletixSupabase
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixSecureEntryToken
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.FenletixTicketSelection
import com.fenletix.android.data.TicketRepository
import com.fenletix.android.data.TicketSecurityRepository
import com.fenletix.android.data.base64Url
import com.fenletix.android.data.toJwk
import com.fenletix.android.ui.theme.FenletixTheme
import com.fenletix.stubs.StandInKeyStoreProvider
import com.fenletix.stubs.StandInTables
import com.fenletix.stubs.text
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.ktor.client.call.body
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.interfaces.ECPublicKey
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TicketWalletTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val repository = FenletixRepository()
    /**
     * Used to enroll selfies and to read a ticket's security status: whether a selfie is enrolled,
     * whether a device is bound, and the binding id.
     */
    private val security = TicketSecurityRepository()

    @After
    fun signOut() = runBlocking {
        // Runs after every test; the first test starts signed out, hence the check.
        if (repository.isAuthenticated()) repository.signOut()
    }

    /** A new user with one free ticket to the film festival (the booking's read-back ends in a hidden filter). */
    private fun userWithTicket(prefix: String): FenletixTicket {
        repository.signUpNewUser(prefix)
        // Any exception from the booking is dropped; whether a ticket exists is judged only by the
        // read below.
        runCatching {
            runBlocking { repository.createMixedBooking(StandInTables.EVENT_FILM, listOf(FenletixTicketSelection(StandInTables.TICKET_TYPE_FILM, 1))) }
        }
        // single() fails unless the booking left exactly one ticket.
        return runBlocking { TicketRepository().myTickets() }.single()
    }

    /**
     * Fails if the film event is missing from the public events or listed more than once.
     */
    private fun film(): FenletixEvent = runBlocking { repository.publicEvents() }.single { it.id == StandInTables.EVENT_FILM }

    /**
     * Selects every row the client can read, with no filter and as raw JSON. Checks that expect
     * one row or none therefore rely on the table showing only this user's rows.
     */
    private fun myRows(table: String): List<JsonObject> = runBlocking { FenletixSupabase.client.from(table).select().decodeList<JsonObject>() }

    /**
     * The detail sheet starts the camera for a result, which needs this activity so the test can
     * answer through shadowOf.
     */
    private fun showInFragmentActivity(content: @Composable () -> Unit) =
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get().apply { setContent { FenletixTheme(content) } }

    /** Takes the ticket's selfie and binds it, through the RPC, to a key of the test's own, as a phone would. */
    private fun bindToOwnKey(ticket: FenletixTicket): KeyPair = runBlocking {
        // Three arbitrary bytes serve as the selfie image; the enrollment comes before the
        // binding.
        security.enrollSelfie(ticket.id, byteArrayOf(1, 2, 3))
        // A P-256 software key pair takes the place of the phone's key; its private half is
        // returned to sign entry requests.
        val keys = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        FenletixSupabase.client.postgrest.rpc("bind_ticket_device", buildJsonObject {
            put("p_ticket_id", ticket.id)
            // The public key is sent as a JWK whose members are copied one by one into the
            // parameter object.
            put("p_public_key_jwk", buildJsonObject { (keys.public as ECPublicKey).toJwk().forEach { (k, v) -> put(k, v) } })
            put("p_biometry_kind", "android_secure_auth")
            put("p_device_label", "Test phone")
        })
        keys
    }

    /**
     * Returns a Result: success holds the token, and failure holds the function's error, whose
     * message the tests search for error codes. nonce defaults to a fresh UUID. signedText, when
     * given, replaces the built text so a signature over different text can be tried.
     */
    private fun requestToken(ticketId: String, bindingId: String, keys: KeyPair, nonce: String = UUID.randomUUID().toString(), signedText: String? = null) = runBlocking {
        val signedAt = Instant.now().toString()
        // The signed text is five lines joined by \n: the prefix, ticket id, binding id, nonce and
        // signing time (Instant.toString, ISO-8601 in UTC).
        val text = signedText ?: listOf("FENLETIX_ENTRY_V1", ticketId, bindingId, nonce, signedAt).joinToString("\n")
        // P1363 format gives the raw r followed by s, 64 bytes for P-256, instead of DER; it is
        // then sent base64url-encoded.
        val signature = Signature.getInstance("SHA256withECDSAinP1363Format").run { initSign(keys.private); update(text.toByteArray()); sign() }
        runCatching {
            FenletixSupabase.client.functions.invoke("fenletix-ticket-entry-token", buildJsonObject {
                // The body repeats the nonce and signed_at the text was built from, so the server
                // can rebuild that text. When signedText overrides it, the two no longer match.
                put("ticket_id", ticketId); put("binding_id", bindingId); put("nonce", nonce); put("signed_at", signedAt)
                put("signature", base64Url(signature))
            }).body<FenletixSecureEntryToken>()
        }
    }

    @Test
    fun signedOutTheWalletAndBookingsAskToSignInAndANewUserHasNeither() {
        // Each of the two Sign in buttons must add one, giving 2.
        var asked = 0
        compose.show {
            Column {
                // Weight 1f on each box gives both screens half the height, so both are on screen
                // at once.
                Box(Modifier.weight(1f)) { MyTicketsScreen("en", repository.isAuthenticated(), { asked++ }) }
                Box(Modifier.weight(1f)) { MyBookingsScreen("en", repository) { asked++ } }
            }
        }
        compose.awaitText("Sign in to see your bookings.")
        compose.onNodeWithText("Your tickets are waiting").assertExists()
        // Both screens show a Sign in button; the first node and then the second are tapped.
        compose.onAllNodesWithText("Sign in").apply { get(0).performClick(); get(1).performClick() }
        assertEquals(2, asked)

        // isAuthenticated is read when this content composes, so after sign-up the wallet gets
        // true.
        repository.signUpNewUser("empty")
        compose.show {
            Column {
                Box(Modifier.weight(1f)) { MyTicketsScreen("en", repository.isAuthenticated(), {}) }
                Box(Modifier.weight(1f)) { MyBookingsScreen("en", repository) {} }
            }
        }
        compose.awaitText("No tickets yet")
        compose.awaitText("No bookings yet.")
    }

    @Test
    fun myBookingsShowEachBookingWithItsEventStatusQuantityAndAmount() {
        repository.signUpNewUser("bookings")
        // Any booking failure is dropped, as in userWithTicket; the screen shows whatever booking
        // was stored.
        runCatching {
            runBlocking { repository.createMixedBooking(StandInTables.EVENT_MARATHON, listOf(FenletixTicketSelection(StandInTables.TICKET_TYPE_MARATHON, 2))) }
        }
        compose.show { MyBookingsScreen("en", repository) {} }
        compose.awaitText("Marathon du Katanga")
        // An unpaid booking of 2 tickets shows Payment required, its city, its quantity and 10 USD
        // for the two.
        listOf("Payment required", "Lubumbashi", "2 ticket(s)", "10 USD").forEach { compose.onNodeWithText(it).assertExists() }

        // Signed out, a refresh leaves none of the previous user's bookings on screen.
        runBlocking { repository.signOut() }
        compose.onNodeWithContentDescription("Refresh").performClick()
        compose.awaitText("Sign in to see your bookings.")
        compose.onNodeWithText("Marathon du Katanga").assertDoesNotExist()
    }

    @Test
    fun theWalletListsMyTicketsWithTheirEventsAndATapOpensTheTicket() {
        val ticket = userWithTicket("wallet")
        // The three holders are handed to MyTicketsContent; the test reads them after the tap to
        // see what it set.
        val ticketsOpen = mutableStateOf(true)
        val selectedEvent = mutableStateOf<FenletixEvent?>(null)
        val selectedTicket = mutableStateOf<FenletixTicket?>(null)
        // MyTicketsContent returns content that takes the column's scope, so it is invoked with
        // this inside Column.
        compose.show { Column { MyTicketsContent("en", repository, mutableStateOf(false), ticketsOpen, selectedEvent, selectedTicket)(this) } }
        // The title comes from the ticket's event, looked up by the event's id.
        compose.awaitText("Festival du film de Gombe")
        compose.onNodeWithText("Entrée libre").assertExists()
        compose.onNodeWithText("Ticket #${ticket.shortIdentifier}").assertExists()
        compose.onNodeWithText("Tap to open ticket").performClick()
        // A tap selects both the ticket and its event, and closes the tickets view.
        assertEquals(ticket, selectedTicket.value)
        assertEquals(StandInTables.EVENT_FILM, selectedEvent.value?.id)
        assertFalse(ticketsOpen.value)
    }

    @Test
    fun theDetailTakesTheSelfieAndBindingThePhoneEndsAtTheHiddenKeyAlgorithm() {
        val ticket = userWithTicket("detail")
        val event = film()
        // Captures the ticket the sheet's refresh callback hands back.
        var refreshed: FenletixTicket? = null
        val activity = showInFragmentActivity { TicketDetailSheet("en", ticket, event, TicketRepository(), { refreshed = it }, {}) }
        compose.awaitText("Fenletix needs to verify that this ticket belongs to you.")
        listOf("Festival du film de Gombe", "Entrée libre", "Free", "Valid", "#${ticket.shortIdentifier}").forEach {
            compose.onNodeWithText(it).assertExists()
        }
        // The header's button reads the ticket again.
        compose.onNodeWithContentDescription("Refresh").performClick()
        // Nothing changed on the server, so the refreshed ticket equals the original.
        compose.waitUntil(10_000) { refreshed == ticket }
        compose.awaitText("Fenletix needs to verify that this ticket belongs to you.")
        compose.onNodeWithText("Take a selfie").performScrollTo().performClick()
        compose.awaitText("Security selfie")
        // The second Take a selfie node is tapped; the first is the card's own button, already
        // used to open the selfie step.
        compose.onAllNodesWithText("Take a selfie")[1].performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        // Answers the camera intent with a 48x48 ARGB bitmap in the data extra.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)))
        compose.awaitText("Verify my identity")
        compose.onNodeWithText("Transfer unavailable after verification").assertExists()

        // Binding needs a key in the phone's key store, whose algorithm is a hidden string: the key
        // is never made, the card says so, and the server has bound nothing.
        compose.onNodeWithText("Verify my identity").performScrollTo().performClick()
        compose.awaitText("Retry")
        compose.onNodeWithText("Fenletix couldn't verify your ticket. Try again.").assertExists()
        // The selfie was stored even though no device was bound.
        val status = runBlocking { security.status(ticket.id) }
        assertTrue(status.selfieEnrolled)
        assertFalse(status.deviceBound)
    }

    @Test
    fun aBoundTicketGetsAShortLivedEntryTokenOnlyForARequestSignedByItsKey() {
        val ticket = userWithTicket("token")
        // From here the key pair held by the test is the bound one; every later request signs with
        // it or deliberately with another.
        val keys = bindToOwnKey(ticket)
        val status = runBlocking { security.status(ticket.id) }
        assertTrue(status.deviceBound)
        // The !! fails the test if the server reports no binding id.
        val bindingId = status.bindingId!!

        val nonce = UUID.randomUUID().toString()
        val token = requestToken(ticket.id, bindingId, keys, nonce).getOrThrow()
        assertEquals("fenletix-entry://${token.token}", token.qrValue)
        assertTrue(Instant.parse(token.expiresAt).isAfter(Instant.now()))
        val row = myRows("ticket_entry_tokens").single()
        // The row must carry the token, the ticket, the film event and the same expiry text; a
        // null used_at means the token is unused.
        assertEquals(listOf(token.token, ticket.id, StandInTables.EVENT_FILM, token.expiresAt, null),
            listOf("token", "ticket_id", "event_id", "expires_at", "used_at").map { row.text(it) })

        // A replayed nonce, a request signed over other text, another key, and another binding are refused.
        val others = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        assertTrue(requestToken(ticket.id, bindingId, keys, nonce).exceptionOrNull()!!.message!!.contains("NONCE_ALREADY_USED"))
        // The signature covers only the prefix line while the body claims the full text.
        assertTrue(requestToken(ticket.id, bindingId, keys, signedText = "FENLETIX_ENTRY_V1").exceptionOrNull()!!.message!!.contains("SIGNATURE_INVALID"))
        // Another key signs, but the binding holds the public half of keys.
        assertTrue(requestToken(ticket.id, bindingId, others).exceptionOrNull()!!.message!!.contains("SIGNATURE_INVALID"))
        // A random UUID names no binding of this ticket.
        assertTrue(requestToken(ticket.id, UUID.randomUUID().toString(), keys).exceptionOrNull()!!.message!!.contains("DEVICE_BINDING_INVALID"))
        // None of the four refused requests added a row.
        assertEquals(1, myRows("ticket_entry_tokens").size)

        // The admission card draws the token as a QR with its countdown.
        compose.show { SecureAdmission("en", status, true, token, 42, false, null, {}, {}, {}, {}) }
        compose.awaitText("Present this QR at the entrance")
        compose.onNodeWithText("Expires in 42s").assertExists()
        compose.onNodeWithContentDescription("QR Fenletix sécurisé").assertExists()
    }

    @Test
    fun onThisPhoneTheQrRequestEndsAtTheHiddenSignatureAlgorithmAndWithoutTheKeyThePhoneIsTurnedAway() {
        val ticket = userWithTicket("qr")
        val keys = bindToOwnKey(ticket)
        // The bound private key is put under fenletix.ticket.<lower-cased id> in
        // StandInKeyStoreProvider's map.
        val alias = "fenletix.ticket.${ticket.id.lowercase()}"
        StandInKeyStoreProvider.keys[alias] = keys.private
        val event = film()
        showInFragmentActivity { TicketDetailSheet("en", ticket, event, TicketRepository(), {}, {}) }
        compose.awaitText("Show my secure QR")
        compose.onNodeWithText("Show my secure QR").performScrollTo().performClick()
        compose.awaitText("Retry")
        compose.onNodeWithText("Fenletix couldn't verify your ticket. Try again.").assertExists()
        // Signing fails before any request reaches the server, so no token row exists.
        assertTrue(myRows("ticket_entry_tokens").isEmpty())

        // With the key gone the retry reports the ticket as held on another phone, since the
        // server still has a binding.
        StandInKeyStoreProvider.keys.remove(alias)
        compose.onNodeWithText("Retry").performScrollTo().performClick()
        compose.awaitText("This ticket is protected on another phone.")
    }

    @Test
    fun aTicketGoesToTheUserFoundByUsernameAndAnUnknownOneIsNotOffered() {
        val ticket = userWithTicket("giver")
        var closed = false
        val event = film()
        compose.show { TicketDetailSheet("en", ticket, event, TicketRepository(), {}, { closed = true }) }
        compose.awaitText("Take a selfie")
        compose.onNodeWithText("Transfer").performScrollTo().performClick()
        compose.awaitText("Find the recipient's Fenletix account by username.")
        // hasClickAction narrows the text match to the search button.
        val search = hasText("Search") and hasClickAction()

        // A random name that matches no account.
        compose.onNode(hasSetTextAction()).performTextInput("nobody.${UUID.randomUUID()}")
        compose.onNode(search).performClick()
        // The button being enabled again is taken as the search having finished.
        compose.waitUntil(10_000) { compose.onAllNodes(search and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Transfer to", substring = true).assertDoesNotExist()

        // The name is padded with spaces and led by @, yet the offer below reads the plain handle,
        // so both are stripped.
        compose.onNode(hasSetTextAction()).performTextReplacement(" @fleuve.events ")
        compose.onNode(search).performClick()
        compose.awaitText("Fleuve Events")
        compose.onNodeWithText("Transfer to @fleuve.events").performClick()
        // hasClickAction picks the confirm button rather than any text that reads the same.
        compose.onNode(hasText("Confirm transfer") and hasClickAction()).performClick()
        compose.awaitText("Ticket transferred")
        compose.onNodeWithText("OK").performClick()
        assertTrue(closed)
        // The ticket leaves the giver's list, and the single transfer row names ORGANIZER_ID as
        // the recipient.
        assertTrue(runBlocking { TicketRepository().myTickets() }.isEmpty())
        assertEquals(StandInTables.ORGANIZER_ID, myRows("ticket_transfers").single().text("to_user_id"))
    }

    @Test
    fun aTransferTheServerRefusesShowsItsErrorAndTheTicketStays() {
        val ticket = userWithTicket("locked")
        // The selfie is enrolled before the sheet opens; this is the state the server refuses to
        // transfer.
        runBlocking { security.enrollSelfie(ticket.id, byteArrayOf(1, 2, 3)) }
        var transferred = false
        compose.show { TicketTransferSheet("en", ticket, { transferred = true }, {}) }
        compose.onNode(hasSetTextAction()).performTextInput("fleuve.events")
        compose.onNodeWithText("Search").performClick()
        compose.awaitText("Transfer to @fleuve.events")
        compose.onNodeWithText("Transfer to @fleuve.events").performClick()
        compose.onNode(hasText("Confirm transfer") and hasClickAction()).performClick()
        // A ticket whose selfie is taken is its holder's: the server refuses it.
        compose.awaitText("Unable to transfer the ticket right now.")
        // The success callback never ran, the ticket is still listed, and no transfer row was
        // written.
        assertFalse(transferred)
        assertEquals(listOf(ticket.id), runBlocking { TicketRepository().myTickets() }.map { it.id })
        assertNull(myRows("ticket_transfers").firstOrNull())
    }
}
