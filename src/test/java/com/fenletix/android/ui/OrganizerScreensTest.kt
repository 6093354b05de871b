/*
 * Robolectric Compose tests of the organizer side: creating and publishing an event, the
 * organizer's event list, received bookings, and the review of payment proofs. concertBooking
 * prepares the last four tests. It signs up an attendee who books one paid concert ticket and may
 * send a proof, then switches the session to the seeded organizer so that the screen under test
 * sees that booking. Tests check the screen (texts, order by position, whether dialog buttons are
 * enabled) and then the server state through repository reads. PickedMedia is registered as a
 * content provider so that a picked uri can report its type.
 */
package com.fenletix.android.ui

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.fenletix.android.core.FenletixSupabase
import com.fenletix.android.data.EventMediaRepository
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixEventMediaUpload
import com.fenletix.android.data.FenletixPaymentProof
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixTicketSelection
import com.fenletix.android.data.PaymentProofRepository
import com.fenletix.android.ui.theme.FenletixTheme
import com.fenletix.stubs.StandInTables
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream

// No screen size for the whole class: a dialog with a text field never gets idle under one
// (robolectric/robolectric#8460); the long screens get a tall one.
@RunWith(RobolectricTestRunner::class)
class OrganizerScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val repository = FenletixRepository()

    @After
    fun signOut() = runBlocking {
        if (repository.isAuthenticated()) repository.signOut()
    }

    /** Answers the picker's type questions for the picked media, as a gallery app would. */
    class PickedMedia : ContentProvider() {
        /**
         * Returning true lets Robolectric's buildContentProvider create the provider.
         */
        override fun onCreate() = true
        /**
         * Every uri is reported as image/png, which is why the published event's media comes back
         * as an image.
         */
        override fun getType(uri: Uri) = "image/png"
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun signedOutTheCreateTabAsksForSignIn() {
        var asked = false
        // Signed out, the screen offers only sign-in; tapping it must call onAuthenticate.
        compose.show { CreateEventScreen("en", repository, onAuthenticate = { asked = true }, onPublished = {}) }
        compose.onNodeWithText("Sign in").performClick()
        assertTrue(asked)
    }

    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    fun aPaidEventIsPublishedWithItsTicketTypeAndPicture() {
        repository.signUpNewUser("creator")
        var published = false
        // The activity is built directly because the media picker's result must be delivered to
        // it.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { FenletixTheme { CreateEventScreen("en", repository, onAuthenticate = {}, onPublished = { published = true }) } }
        compose.awaitText("Culture")
        compose.onNodeWithText("Title").performTextInput("Nuit de la rumba")
        compose.onNodeWithText("Add media").performClick()
        // The provider is created under the authority used by the picked uri before the result is
        // delivered.
        Robolectric.buildContentProvider(PickedMedia::class.java).create("com.fenletix.test.media")
        val picture = Uri.parse("content://com.fenletix.test.media/cover.png")
        var readOn: Thread? = null
        // The stream holds 64 bytes valued 0 to 63, and each read records the thread it ran on.
        shadowOf(activity.contentResolver).registerInputStream(picture, object : ByteArrayInputStream(ByteArray(64) { it.toByte() }) {
            override fun read(b: ByteArray, off: Int, len: Int) = super.read(b, off, len).also { readOn = Thread.currentThread() }
        })
        // Answers the picker started by Add media with the picked uri.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picture))
        compose.awaitText("1 media selected")
        // The picked file is read off the main thread.
        assertNotEquals(Looper.getMainLooper().thread, readOn)
        // The switch is the one on the label's line.
        val label = compose.onNodeWithText("Free event").performScrollTo().fetchSemanticsNode().positionInRoot.y
        val switches = compose.onAllNodes(isToggleable())
        // Clicks the first switch whose y lies within 20 px of the label's: a label at 800 selects
        // a switch between 780 and 820.
        switches[switches.fetchSemanticsNodes().indexOfFirst { it.positionInRoot.y in label - 20f..label + 20f }].performClick()
        // The price is typed with a comma and must be stored as 12.5.
        compose.onNodeWithText("Price").performScrollTo().performTextInput("12,5")
        // Scrolling the scrollable container to the field brings it into view before typing.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Payment method"))
        compose.onNodeWithText("Payment method").performTextInput("M-Pesa")
        // Private, so that the event stays out of the public feeds of the other tests.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Private"))
        compose.onNodeWithText("Private").performClick()
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Publish event"))
        // Publish must be enabled once every required field is filled.
        compose.onNodeWithText("Publish event").assertIsEnabled().performClick()

        compose.waitUntil(10_000) { published }
        compose.awaitText("Event published")
        val event = runBlocking { repository.myEvents() }.single()
        // The payment instructions' first line must hold the typed payment method after its
        // prefix.
        assertEquals(listOf("Nuit de la rumba", "published", "private", "12.5", "Moyen de paiement: M-Pesa"),
            listOf(event.title, event.status, event.visibility, event.price.toString(), event.paymentInstructions?.lines()?.first()))
        // Publishing a paid event creates one ticket type named Standard at the event's price.
        assertEquals(listOf("Standard" to 12.5), runBlocking { repository.eventTicketTypes(event.id) }.map { it.name to it.price })
        assertEquals(listOf("image"), runBlocking { EventMediaRepository().media(event.id) }.map { it.mediaType })

        // A video added later is marked as one in the event's gallery.
        runBlocking { EventMediaRepository().upload(event.id, listOf(FenletixEventMediaUpload(ByteArray(64), "video", "video/mp4"))) }
        compose.show { EventDetailMediaGallery("en", event.id) }
        // Matches a circle-shaped node inside a container that also holds the gallery's heading.
        val marker = SemanticsMatcher.expectValue(SemanticsProperties.Shape, CircleShape) and hasAnyAncestor(hasAnyChild(hasText("Photos and videos")))
        // The shape is set on an inner node, so the unmerged tree is searched.
        compose.waitUntil(10_000) { compose.onAllNodes(marker, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        // Only the video gets the marker, so exactly one is found, and it must have a width.
        assertTrue(compose.onAllNodes(marker, useUnmergedTree = true).fetchSemanticsNodes().single().size.width > 0)
    }

    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    fun myEventsListsTheOrganizersEventsNewestFirstAndOpensOne() {
        repository.signInAsOrganizer()
        var opened: FenletixEvent? = null
        compose.show { MyEventsScreen("en", repository) { opened = it } }
        compose.awaitText("Rumba au Fleuve")
        val tops = listOf("Soirée jazz en préparation", "Marathon du Katanga", "Rumba au Fleuve")
            .map { title -> compose.onAllNodesWithText(title).fetchSemanticsNodes().single().positionInRoot.y }
        // Equal to its sorted copy only if the titles appear top to bottom in the listed order.
        assertEquals(tops.sorted(), tops)
        // The draft's status is matched as part of a longer text.
        compose.onNodeWithText("Draft", substring = true).assertExists()
        // Tapping a row hands that event to the callback.
        compose.onNodeWithText("Marathon du Katanga").performClick()
        assertEquals(StandInTables.EVENT_MARATHON, opened?.id)
    }

    /**
     * A new attendee books a ticket of the seeded concert (and sends a proof of payment with its
     * picture); then the seeded organizer signs in.
     */
    private fun concertBooking(withProof: Boolean): FenletixBooking = runBlocking {
        repository.signUpNewUser("attendee")
        // The first ticket type with a price above zero, so the booking waits for payment.
        val type = repository.eventTicketTypes(StandInTables.EVENT_CONCERT).first { it.price > 0 }
        // The booking is made, then createMixedBooking reads it back with a filter on a hidden
        // column, which the stand-in answers with PostgREST's 400; it is read from my bookings.
        assertTrue(runCatching { repository.createMixedBooking(StandInTables.EVENT_CONCERT, listOf(FenletixTicketSelection(type.id, 1))) }.isFailure)
        // A new attendee has exactly one booking, so single holds.
        val booking = repository.myBookings().single().first
        // The proof claims the booking's own amount and currency, with reference TX-42 and 64
        // bytes of image data.
        if (withProof) PaymentProofRepository().submit(booking, "M-Pesa", "TX-42", ByteArray(64) { it.toByte() }, "image/png", booking.amountExpected, booking.currency)
        // The attendee signs out before the organizer signs in, so the screen runs as the
        // organizer.
        repository.signOut()
        repository.signInAsOrganizer()
        booking
    }

    /**
     * Limits the match to dialogs, telling a dialog's confirm button apart from the list button
     * with the same label.
     */
    private fun dialogButton(label: String) = compose.onNode(hasText(label) and hasAnyAncestor(isDialog()))

    @Test
    fun receivedBookingsListTheNewestFirstAndOpenTheirDetails() {
        val booking = concertBooking(withProof = false)
        compose.show { OrganizerBookingsScreen("en", repository) }
        compose.awaitText("booking(s)")
        // The first card opens the booking's details, whose attendee id and booking id are checked
        // next.
        compose.onAllNodesWithText("Rumba au Fleuve")[0].performClick()
        compose.awaitText("Attendee: ${booking.attendeeId}")
        compose.onNodeWithText(booking.id).assertExists()
    }

    @Test
    fun anApprovedProofIsSeenThenConfirmsTheBookingWithItsTicket() {
        val booking = concertBooking(withProof = true)
        compose.show { OrganizerPaymentsScreen("en", repository) }
        compose.awaitText("TX-42")
        compose.onAllNodesWithText("View payment proof")[0].performScrollTo().performClick()
        compose.awaitText("Private proof")
        // The clickable beside the "Payment proof" text opens the proof image.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("Payment proof"))).performClick()
        compose.onAllNodesWithText("Approve")[0].performScrollTo().performClick()
        // The list's Approve opens a dialog whose own Approve confirms.
        dialogButton("Approve").performClick()

        // The booking holds one ticket, so one ticket is generated on approval.
        compose.awaitText("1 ticket(s) were generated automatically.")
        assertEquals("confirmed", runBlocking { repository.organizerBookings() }.first { it.first.id == booking.id }.first.status)
        // The approved proof no longer counts as pending.
        assertTrue(runBlocking { repository.organizerPendingPayments() }.none { it.booking.id == booking.id })
    }

    @Test
    fun aRejectionNeedsItsReasonAndSendsTheBookingBackToPayment() {
        val booking = concertBooking(withProof = true)
        compose.show { OrganizerPaymentsScreen("en", repository) }
        compose.awaitText("TX-42")
        compose.onAllNodesWithText("Reject")[0].performScrollTo().performClick()
        // With an empty reason the dialog's Reject stays disabled, and spaces alone do not enable
        // it.
        dialogButton("Reject").assertIsNotEnabled()
        compose.onNodeWithText("Reason").performTextInput("   ")
        dialogButton("Reject").assertIsNotEnabled()
        // The text is added after the spaces already typed, yet the stored reason is expected
        // without them.
        compose.onNodeWithText("Reason").performTextInput("No payment received")
        dialogButton("Reject").assertIsEnabled().performClick()

        compose.awaitText("Payment rejected.")
        assertEquals("pending_payment", runBlocking { repository.organizerBookings() }.first { it.first.id == booking.id }.first.status)
        val proof = runBlocking {
            // Reads the proof row by booking id; decodeSingle needs exactly one row.
            FenletixSupabase.client.from("payment_proofs").select { filter { eq("booking_id", booking.id) } }.decodeSingle<FenletixPaymentProof>()
        }
        assertEquals("rejected" to "No payment received", proof.status to proof.rejectionReason)
    }

    @Test
    @Config(qualifiers = "w411dp-h1600dp")
    fun aRefusedApprovalShowsItsError() {
        val booking = concertBooking(withProof = true)
        compose.show { OrganizerPaymentsScreen("en", repository) }
        compose.awaitText("TX-42")
        // Meanwhile the proof is rejected elsewhere, so the approval is refused.
        val proof = runBlocking { repository.organizerPendingPayments() }.first { it.booking.id == booking.id }.proof
        // The proof is rejected through the repository while the screen still lists it as pending.
        runBlocking { repository.rejectPaymentProof(proof.id, "Reviewed on another device") }
        compose.onAllNodesWithText("Approve")[0].performScrollTo().performClick()
        dialogButton("Approve").performClick()
        compose.awaitText("already been reviewed")
        // After the refused approval the dialog is gone, and the error stays on screen.
        dialogButton("Approve").assertDoesNotExist()
    }
}
