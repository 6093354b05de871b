package com.fenletix.android.ui

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.fenletix.android.data.EventMediaRepository
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.ui.theme.FenletixTheme
import com.fenletix.stubs.StandInTables
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayInputStream

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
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
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun signedOutTheCreateTabAsksForSignIn() {
        var asked = false
        compose.show { CreateEventScreen("en", repository, onAuthenticate = { asked = true }, onPublished = {}) }
        compose.onNodeWithText("Sign in").performClick()
        assertTrue(asked)
    }

    @Test
    fun aPaidEventIsPublishedWithItsTicketTypeAndPicture() {
        repository.signUpNewUser("creator")
        var published = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { FenletixTheme { CreateEventScreen("en", repository, onAuthenticate = {}, onPublished = { published = true }) } }
        compose.awaitText("Culture")
        compose.onNodeWithText("Title").performTextInput("Nuit de la rumba")
        compose.onNodeWithText("Add media").performClick()
        Robolectric.buildContentProvider(PickedMedia::class.java).create("com.fenletix.test.media")
        val picture = Uri.parse("content://com.fenletix.test.media/cover.png")
        shadowOf(activity.contentResolver).registerInputStream(picture, ByteArrayInputStream(ByteArray(64) { it.toByte() }))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(picture))
        compose.awaitText("1 media selected")
        // The switch is the one on the label's line.
        val label = compose.onNodeWithText("Free event").performScrollTo().fetchSemanticsNode().positionInRoot.y
        val switches = compose.onAllNodes(isToggleable())
        switches[switches.fetchSemanticsNodes().indexOfFirst { it.positionInRoot.y in label - 20f..label + 20f }].performClick()
        compose.onNodeWithText("Price").performScrollTo().performTextInput("12,5")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Payment method"))
        compose.onNodeWithText("Payment method").performTextInput("M-Pesa")
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("Publish event"))
        compose.onNodeWithText("Publish event").assertIsEnabled().performClick()

        compose.waitUntil(10_000) { published }
        compose.awaitText("Event published")
        val event = runBlocking { repository.myEvents() }.single()
        assertEquals(listOf("Nuit de la rumba", "published", "12.5", "Moyen de paiement: M-Pesa"),
            listOf(event.title, event.status, event.price.toString(), event.paymentInstructions?.lines()?.first()))
        assertEquals(listOf("Standard" to 12.5), runBlocking { repository.eventTicketTypes(event.id) }.map { it.name to it.price })
        assertEquals(listOf("image"), runBlocking { EventMediaRepository().media(event.id) }.map { it.mediaType })
    }

    @Test
    fun myEventsListsTheOrganizersEventsNewestFirstAndOpensOne() {
        repository.signInAsOrganizer()
        var opened: FenletixEvent? = null
        compose.show { MyEventsScreen("en", repository) { opened = it } }
        compose.awaitText("Rumba au Fleuve")
        val tops = listOf("Soirée jazz en préparation", "Marathon du Katanga", "Rumba au Fleuve")
            .map { title -> compose.onAllNodesWithText(title).fetchSemanticsNodes().single().positionInRoot.y }
        assertEquals(tops.sorted(), tops)
        compose.onNodeWithText("Draft", substring = true).assertExists()
        compose.onNodeWithText("Marathon du Katanga").performClick()
        assertEquals(StandInTables.EVENT_MARATHON, opened?.id)
    }
}
