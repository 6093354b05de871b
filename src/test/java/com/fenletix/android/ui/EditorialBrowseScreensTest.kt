/*
 * Robolectric Compose tests of the home, explore and favorites screens, run against the backend
 * reached through FenletixRepository and FenletixSupabase.client. Each test renders one screen
 * with compose.show and waits for server data with awaitText or waitUntil. It then checks which
 * titles appear, how cards are ordered on screen, and which interaction rows the screen wrote for
 * the signed-in user. Tests that need an account call signUp first, and the @After hook ends any
 * session so the next test starts signed out. Native graphics mode lets captureToImage read real
 * pixels from a card.
 */
package com.fenletix.android.ui

import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.fenletix.android.core.FenletixSupabase
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixRepository
import com.fenletix.stubs.StandInTables
import com.fenletix.stubs.text
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorialBrowseScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val repository = FenletixRepository()

    @After
    fun signOut() = runBlocking {
        if (repository.isAuthenticated()) repository.signOut()
    }

    /**
     * Returns the new account's id, which the ranking test compares with the user_id column of the
     * interaction rows.
     */
    private fun signUp(): String = repository.signUpNewUser("browse")

    /** The signed-in user's own rows of a table, read back from the server. */
    private fun myRows(table: String): List<JsonObject> = runBlocking {
        // No filter is applied here, and decodeList keeps each row as a raw JsonObject so tests
        // read columns by name through text.
        FenletixSupabase.client.from(table).select().decodeList<JsonObject>()
    }

    /**
     * Takes the smallest y among all nodes carrying the title, so a title shown twice counts at
     * its highest place; a smaller value means nearer the top of the screen.
     */
    private fun topOf(title: String) = compose.onAllNodesWithText(title).fetchSemanticsNodes().minOf { it.positionInRoot.y }

    @Test
    fun homeShowsThePublishedPublicEventsAndHandsOnTheTappedOne() {
        var opened: Pair<FenletixEvent, FenletixInteractionContext>? = null
        // The callback records the tapped event with its interaction context so the asserts below
        // can inspect both.
        compose.show { EditorialHomeScreen("en", repository) { event, context -> opened = event to context } }
        compose.awaitText("Marathon du Katanga")
        // These titles must still be absent once the feed has loaded, not just before it arrives.
        compose.onNodeWithText("Soirée jazz en préparation").assertDoesNotExist()
        compose.onNodeWithText("Dîner privé des mécènes").assertDoesNotExist()

        // The concert's card shows its cover from the event-media bucket (a solid orange image).
        val concertCard = compose.onAllNodesWithText("Rumba au Fleuve")[0]
        // Polls for up to 10 s until the cover has loaded: the sample point uses the width for
        // both coordinates, so a 300 px wide card is sampled at (150, 150), inside its top square.
        compose.waitUntil(10_000) {
            val card = concertCard.captureToImage().asAndroidBitmap()
            card.getPixel(card.width / 2, card.width / 2) == android.graphics.Color.rgb(0xF2, 0xA5, 0x41)
        }
        // Scrolling first brings the card on screen, since a click on an off-screen node would
        // fail.
        concertCard.performScrollTo().performClick()
        assertEquals(StandInTables.EVENT_CONCERT, opened!!.first.id)
        assertEquals("home", opened!!.second.source)
        // No account is signed up in this test, and the context handed on must report the fallback
        // recommendation mode.
        assertEquals("fallback", opened!!.second.metadata["recommendation_mode"])
    }

    @Test
    fun homeRanksTheEventsByTheUsersInterestAndTracksWhatItShows() {
        val me = signUp()
        // The favorite is saved before the screen loads, so the first fetch already sees it.
        runBlocking { repository.setFavorite(StandInTables.EVENT_MARATHON, true) }
        compose.show { EditorialHomeScreen("en", repository) { _, _ -> } }
        compose.awaitText("Marathon du Katanga")

        // The first hero card is the saved marathon, though the concert starts sooner.
        assertTrue(topOf("Marathon du Katanga") < topOf("Rumba au Fleuve"))
        // Impression rows are written in the background, so the check polls the server for up to 5
        // s.
        compose.waitUntil(5_000) {
            myRows("user_event_interactions").any { it.text("event_type") == "impression" && it.text("user_id") == me }
        }
    }

    @Test
    fun exploreNarrowsTheEventsByCityAndTracksTheSearch() {
        signUp()
        compose.show { EditorialExploreScreen("en", repository) { _, _ -> } }
        compose.onNodeWithText("Free search").performTextInput("lubumbashi")
        compose.awaitText("Marathon du Katanga")
        compose.onNodeWithText("Rumba au Fleuve").assertDoesNotExist()
        compose.waitUntil(5_000) {
            // text reads every column as a string, so the single matching event shows as
            // result_count "1".
            myRows("user_search_interactions").any { it.text("query") == "lubumbashi" && it.text("result_count") == "1" }
        }

        // Replacement clears the earlier query rather than appending to it, so no event can match
        // and no marathon node may remain.
        compose.onNodeWithText("Free search").performTextReplacement("no such event")
        compose.onAllNodesWithText("Marathon du Katanga").assertCountEquals(0)
    }

    @Test
    fun favoritesAskASignedOutUserToSignIn() {
        var asked = false
        // The third argument is the sign-in callback; asked turns true only when that action is
        // clicked.
        compose.show { EditorialFavoritesScreen("en", repository, { asked = true }) { _, _ -> } }
        compose.onNodeWithText("Sign in to save your favorite events.").assertExists()
        compose.onNodeWithContentDescription("Favorites sign in action").performClick()
        assertTrue(asked)
    }

    @Test
    fun favoritesShowTheSavedEventAlone() {
        signUp()
        // Only the film is saved, so the concert must not be listed.
        runBlocking { repository.setFavorite(StandInTables.EVENT_FILM, true) }
        compose.show { EditorialFavoritesScreen("en", repository, {}) { _, _ -> } }
        compose.awaitText("Festival du film de Gombe")
        compose.onNodeWithText("Rumba au Fleuve").assertDoesNotExist()
        // With one saved event the empty-state card must not be shown.
        compose.onNodeWithText("No favorites").assertDoesNotExist()
    }

    @Test
    fun favoritesWithNothingSavedShowTheEmptyCard() {
        signUp()
        compose.show { EditorialFavoritesScreen("en", repository, {}) { _, _ -> } }
        // A fresh account has no favorites, so the empty card appears once loading ends.
        compose.awaitText("No favorites")
    }
}
