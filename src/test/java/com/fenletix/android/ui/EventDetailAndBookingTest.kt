/*
 * Robolectric Compose tests of the event detail sheet, the ticket booking sheet, the payment proof
 * sheet and the selfie step, each run against the backend through the app's repositories. Where a
 * test needs an account it signs up a fresh user, so reads such as myBooking see only that test's
 * rows. Sheets that must receive activity results (the share chooser's callback, a picked image, a
 * camera capture) are shown with showIn, which returns the hosting activity; the others use
 * compose.show. After driving a sheet through its buttons, each test reads the server back to
 * check what was written, and the @After hook signs out so the next test starts signed out.
 */
package com.fenletix.android.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentSender
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.fenletix.android.core.FenletixSupabase
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixPaymentProof
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixTicketSelection
import com.fenletix.android.data.TicketRepository
import com.fenletix.android.data.TicketSecurityRepository
import com.fenletix.android.ui.theme.FenletixTheme
import com.fenletix.stubs.StandInTables
import com.fenletix.stubs.text
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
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

/** On a phone's screen, where the booking sheet shows all of an event's ticket types. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EventDetailAndBookingTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val repository = FenletixRepository()

    @After
    fun signOut() = runBlocking {
        if (repository.isAuthenticated()) repository.signOut()
    }

    /**
     * Picks the event from the public list; single throws if the id is missing or repeated, so a
     * draft must be loaded another way, as the refused-booking test does.
     */
    private fun event(id: String) = runBlocking { repository.publicEvents() }.single { it.id == id }

    /**
     * Unfiltered select; rows are kept as raw JsonObject and read by column name with text.
     */
    private fun myRows(table: String): List<JsonObject> = runBlocking {
        FenletixSupabase.client.from(table).select().decodeList<JsonObject>()
    }

    /**
     * myBookings yields pairs whose first part is the booking; single needs exactly one booking,
     * which holds because each caller has just signed up a new user.
     */
    private fun myBooking(): FenletixBooking = runBlocking { repository.myBookings() }.single().first

    /** Shows the content as compose.show does, and gives the activity, for the results it is sent. */
    private fun showIn(content: @Composable () -> Unit): ComponentActivity =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().apply { setContent { FenletixTheme(content) } }

    /**
     * Defaults to a home context and a no-op booking callback; the arguments follow the same order
     * as in the signed-out test below: sign-in, book, an unused callback, profile, then context.
     */
    private fun showDetail(id: String, context: FenletixInteractionContext = FenletixInteractionContext("home"), onBook: () -> Unit = {}) =
        showIn { PremiumEventDetailSheet("en", repository, event(id), {}, onBook, {}, {}, context) }

    @Test
    fun detailShowsTheEventAndSendsASignedOutUserToSignIn() {
        var signInAsked = 0
        var profile: String? = null
        var booked = false
        val concert = event(StandInTables.EVENT_CONCERT)
        compose.show {
            // Sign-in taps are counted, the booking callback flips booked, and the profile
            // callback stores the id it is given.
            PremiumEventDetailSheet("en", repository, concert, { signInAsked++ }, { booked = true }, {}, { profile = it }, FenletixInteractionContext("home"))
        }
        compose.awaitText("Stade des Martyrs")
        compose.onNodeWithText("20 USD").assertExists()
        compose.awaitText("Photos and videos")
        // The gallery's thumbnail (a clickable with neither role nor label) opens the viewer.
        compose.onNode(hasClickAction() and !SemanticsMatcher.keyIsDefined(SemanticsProperties.Role) and
            !SemanticsMatcher.keyIsDefined(SemanticsProperties.ContentDescription)).performScrollTo().performClick()
        // The viewer's counter reads "1 / 1": the gallery holds one item and the first is open.
        compose.awaitText("1 / 1")
        compose.onNodeWithContentDescription("Close").performClick()

        compose.onNodeWithText("Save").performScrollTo().performClick()
        compose.onNodeWithContentDescription("Like").performScrollTo().performClick()
        // For a signed-out user both Save and Like call the sign-in callback, so it runs twice.
        assertEquals(2, signInAsked)
        // The organizer's name would come from FenletixRepository.profile, whose filter is a hidden
        // string: the server refuses it, so the button keeps its plain label.
        compose.onNodeWithText("View the organizer").performScrollTo().performClick()
        // The profile callback receives the organizer's id rather than a name.
        assertEquals(StandInTables.ORGANIZER_ID, profile)
        compose.onNodeWithText("Book tickets").performScrollTo().performClick()
        assertTrue(booked)
    }

    @Test
    fun aSignedInUserSavesAndLikesTheEventAndItsBookingStartIsTracked() {
        repository.signUpNewUser("detail")
        var booked = false
        // The trailing lambda is the onBook callback.
        showDetail(StandInTables.EVENT_MARATHON) { booked = true }
        compose.awaitText("Save")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        // The label switches to Saved, and the server is then asked to confirm the favorite
        // exists.
        compose.awaitText("Saved")
        assertTrue(runBlocking { repository.isFavorite(StandInTables.EVENT_MARATHON) })

        compose.onNodeWithContentDescription("Like").performScrollTo().performClick()
        // The like is written in the background, so the row is polled for up to 10 s.
        compose.waitUntil(10_000) { myRows("event_likes").any { it.text("event_id") == StandInTables.EVENT_MARATHON } }
        compose.onNodeWithText("Book tickets").performScrollTo().performClick()
        assertTrue(booked)
        compose.waitUntil(10_000) {
            // containsAll ignores order and any other rows, so all three events must have been
            // tracked, whatever else was.
            myRows("user_event_interactions").map { it.text("event_type") }.containsAll(listOf("favorite", "like", "booking_started"))
        }
    }

    @Test
    fun shareOpensTheChooserWithTheEventLinkAndTracksTheChosenTarget() {
        repository.signUpNewUser("share")
        val activity = showDetail(StandInTables.EVENT_FILM)
        compose.awaitText("Share")
        compose.onNodeWithText("Share").performScrollTo().performClick()

        // Takes the chooser intent that the Share tap started.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The wrapped intent carries the share text, which must end with the event's link built
        // from its id.
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.endsWith("https://deeplink.example/event/${StandInTables.EVENT_FILM}"))
        // The system tells the app which target was picked through the chooser's callback (Android
        // 15 files it under its newer extra name).
        val extras = chooser.extras!!
        // Finds the one IntentSender among the extras whatever key it is stored under, then fires
        // it with EXTRA_CHOSEN_COMPONENT the way the system reports a picked target.
        extras.keySet().map { extras.get(it) }.filterIsInstance<IntentSender>().single().sendIntent(
            activity, 0, Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT, ComponentName("com.whatsapp", "com.whatsapp.Main")), null, null,
        )
        // Idling the main looper delivers the callback before the server is polled.
        shadowOf(Looper.getMainLooper()).idle()
        compose.waitUntil(10_000) {
            myRows("user_event_interactions").any {
                // The chosen target's package is read from the metadata object of the share row.
                it.text("event_type") == "share" && it["metadata"]!!.jsonObject.text("share_target_package") == "com.whatsapp"
            }
        }
    }

    @Test
    fun aReportIsFiledWithItsReasonDetailsAndSource() {
        repository.signUpNewUser("report")
        // The source section "hero" set here must come back in the report's source_section column.
        showDetail(StandInTables.EVENT_CONCERT, FenletixInteractionContext("home", sourceSection = "hero"))
        compose.awaitText("Report this event")
        compose.onNodeWithText("Report this event").performScrollTo().performClick()
        compose.awaitText("What is the problem?")
        compose.onNodeWithText("Fraud or scam").performScrollTo().performClick()
        // Input is padded with spaces, and the stored details are expected without them.
        compose.onNodeWithText("Optional details").performTextInput("  Tickets sold twice  ")
        compose.onNodeWithText("Submit report").performScrollTo().performClick()
        compose.awaitText("Thank you, your report was sent.")

        val report = myRows("event_reports").single()
        // Comparing as one list shows all four columns in a single failure message.
        assertEquals(listOf(StandInTables.EVENT_CONCERT, "fraud_or_scam", "Tickets sold twice", "hero"),
            listOf("event_id", "reason", "details", "source_section").map { report.text(it) })
    }

    @Test
    fun aFreeBookingIsConfirmedWithItsTicketsThoughItsReadBackEndsInAnError() {
        repository.signUpNewUser("free")
        // Records what is left before booking; single means the film has exactly one ticket type.
        val left = runBlocking { repository.eventTicketTypes(StandInTables.EVENT_FILM) }.single().remaining
        var booked: FenletixBooking? = null
        compose.show { TicketBookingSheet("en", event(StandInTables.EVENT_FILM), repository, {}, { booked = it }, {}) }
        compose.awaitText("Entrée libre")
        compose.onNodeWithText("No ticket selected").assertExists()
        // Two taps on the first type's add button select two tickets.
        repeat(2) { compose.onAllNodesWithContentDescription("Add a ticket")[0].performClick() }
        compose.awaitText("2 ticket(s)")
        // The booking call that follows is expected to succeed on the server even though the sheet
        // ends on an error.
        compose.onNodeWithText("Reserve free ticket").performClick()

        // The server books, but the read-back filters bookings on a hidden (empty) column name,
        // which it refuses: the sheet shows that error and never reaches onBooked.
        compose.awaitText("does not exist")
        assertNull(booked)
        val booking = myBooking()
        // Free booking: confirmed at once, quantity 2, amount expected 0.0.
        assertEquals(listOf("confirmed", 2, 0.0), listOf(booking.status, booking.quantity, booking.amountExpected))
        val tickets = runBlocking { TicketRepository().myTickets() }
        assertEquals(2, tickets.size)
        assertTrue(tickets.all { it.bookingId == booking.id && it.status == "valid" && it.ticketTypeName == "Entrée libre" })
        // The stock must drop by exactly the two tickets booked.
        assertEquals(left - 2, runBlocking { repository.eventTicketTypes(StandInTables.EVENT_FILM) }.single().remaining)
    }

    @Test
    fun aPaidBookingOfTwoTypesWaitsForPaymentWithoutTickets() {
        repository.signUpNewUser("paid")
        compose.show { TicketBookingSheet("en", event(StandInTables.EVENT_CONCERT), repository, {}, {}, {}) }
        compose.awaitText("VIP")
        // One ticket of each of the two types is selected, so the total of 70 USD is the sum of
        // both prices.
        compose.onAllNodesWithContentDescription("Add a ticket")[0].performClick()
        compose.onAllNodesWithContentDescription("Add a ticket")[1].performClick()
        compose.awaitText("70 USD")
        compose.onNodeWithText("Pay 70").performClick()
        // The sheet ends on the same read-back error as the free booking, yet the booking exists
        // on the server.
        compose.awaitText("does not exist")
        val booking = myBooking()
        // A paid booking waits in pending_payment, and no tickets exist until payment is approved.
        assertEquals(listOf("pending_payment", 2, 70.0, "USD"), listOf(booking.status, booking.quantity, booking.amountExpected, booking.currency))
        assertTrue(runBlocking { TicketRepository().myTickets() }.isEmpty())
    }

    @Test
    fun aBookingTheServerRefusesShowsItsErrorAndASignedOutUserIsSentToSignIn() {
        var signInAsked = 0
        // The draft is read from the organizer's own events, then the session ends so that the
        // first Pay tap finds no user.
        repository.signInAsOrganizer()
        val draft = runBlocking { repository.myEvents() }.single { it.id == StandInTables.EVENT_DRAFT }
        runBlocking { repository.signOut() }
        compose.show { TicketBookingSheet("en", draft, repository, { signInAsked++ }, {}, {}) }
        compose.awaitText("Entrée")
        compose.onAllNodesWithContentDescription("Add a ticket")[0].performClick()
        compose.onNodeWithText("Pay 10").performClick()
        // Signed out, the tap calls the sign-in callback once instead of booking.
        assertEquals(1, signInAsked)

        // The organizer may book too, but not an event that is still a draft.
        repository.signInAsOrganizer()
        // The sheet shares the repository, so after the organizer signs in the same button now
        // reaches the server.
        compose.onNodeWithText("Pay 10").performClick()
        compose.awaitText("EVENT_NOT_AVAILABLE")
        // The refused call must leave no booking for the draft.
        assertTrue(runBlocking { repository.myBookings() }.none { it.first.eventId == StandInTables.EVENT_DRAFT })
    }

    @Test
    fun aPaymentProofNeedsAReferenceOrAnImageAndSendsTheBookingToReview() {
        val me = repository.signUpNewUser("proof")
        // runCatching absorbs the failed read-back; the booking is still created and myBooking
        // reads it.
        runCatching {
            runBlocking { repository.createMixedBooking(StandInTables.EVENT_MARATHON, listOf(FenletixTicketSelection(StandInTables.TICKET_TYPE_MARATHON, 2))) }
        }
        val booking = myBooking()
        var submitted: FenletixPaymentProof? = null
        val activity = showIn { PaymentSubmissionSheet("en", event(StandInTables.EVENT_MARATHON), booking, { submitted = it }, {}) }
        // The sheet shows the booking's friendly code once it has loaded.
        compose.awaitText(booking.friendlyBookingCode)
        // Two marathon tickets make the stated amount 10 USD.
        compose.onNodeWithText("Stated amount: 10 USD").assertExists()
        compose.onNodeWithText("Selected transfer").performTextInput("M-Pesa")
        compose.onNodeWithText("Transaction reference").performTextInput("   ")
        // A blank reference does not count, and with no image yet the Submit button stays
        // disabled.
        compose.onNodeWithText("Submit").assertIsNotEnabled()

        compose.onNodeWithText("Attach an image").performScrollTo().performClick()
        // Attach an image starts an activity for a result; its intent is reused to deliver the
        // result.
        val pick = shadowOf(activity).nextStartedActivityForResult
        val receipt = Uri.parse("content://com.fenletix.test.files/receipt")
        // Four bytes are registered under the uri so the sheet can read the file from the content
        // resolver.
        shadowOf(activity.contentResolver).registerInputStream(receipt, byteArrayOf(1, 2, 3, 4).inputStream())
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(receipt))
        // Waits until a node whose text is "proof" appears, the sign that the attachment was read.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("proof").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Submit").performScrollTo().performClick()

        compose.waitUntil(10_000) { submitted != null }
        val proof = submitted!!
        // The blank reference is stored as null, and the amount and currency come from the
        // booking.
        assertEquals(listOf("pending", "M-Pesa", null, 10.0, "USD"),
            listOf(proof.status, proof.provider, proof.transactionReference, proof.amountClaimed, proof.currency))
        // Storage paths start with the lowercased user id, then the lowercased booking id.
        assertTrue(proof.proofStoragePath!!.startsWith("${me.lowercase()}/${booking.id.lowercase()}/"))
        // Sending the proof moves the booking to payment_review.
        assertEquals("payment_review", myBooking().status)
    }

    @Test
    fun theSelfieTakenAfterABookingSecuresItsTicketAndCompletesTheBooking() {
        repository.signUpNewUser("selfie")
        runCatching {
            // A free film booking, so a single valid ticket exists right away.
            runBlocking { repository.createMixedBooking(StandInTables.EVENT_FILM, listOf(FenletixTicketSelection(StandInTables.TICKET_TYPE_FILM, 1))) }
        }
        val booking = myBooking()
        val ticket = runBlocking { TicketRepository().myTickets() }.single()
        // States shared between the submit helper and the capture UI; the submit writes saving,
        // error and open as it runs.
        val saving = mutableStateOf(false)
        val selfieError = mutableStateOf<String?>(null)
        val selfieOpen = mutableStateOf(true)
        var booked: FenletixBooking? = null
        // The selfie step as TicketBookingSheet opens it once its booking is confirmed.
        val activity = showIn {
            val scope = rememberCoroutineScope()
            if (selfieOpen.value) {
                // TicketSelfieSubmit takes the scope, the states, the ticket list, the security
                // repository, the onBooked callback and the booking; send::invoke becomes the
                // capture's photo callback.
                val send = TicketSelfieSubmit(
                    scope, saving, selfieError, mutableStateOf(null), mutableStateOf(listOf(ticket)), TicketSecurityRepository(),
                    { booked = it }, selfieOpen, mutableStateOf(booking),
                )
                // The capture's error callback writes into selfieError, which is fed back into the
                // capture on the next composition.
                TicketSelfieCapture("en", saving.value, selfieError.value, send::invoke, { selfieError.value = it }, {})
            }
        }
        compose.onNodeWithText("Take a selfie").performClick()
        val capture = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
        // The camera result carries its thumbnail in the "data" extra, here a blank 48 by 48
        // bitmap.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)))

        // booked is set only when the submit calls onBooked after the selfie is stored.
        compose.waitUntil(10_000) { booked != null }
        assertEquals(booking.id, booked!!.id)
        // The submit also closes the step, which removes the capture from the screen.
        assertFalse(selfieOpen.value)
        val security = runBlocking { TicketSecurityRepository().status(ticket.id) }
        // The selfie is enrolled with a capture time while the ticket is not yet bound to a
        // device.
        assertTrue(security.selfieEnrolled && !security.deviceBound && security.selfieCapturedAt != null)
    }
}
