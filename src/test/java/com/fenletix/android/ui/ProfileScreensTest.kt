/*
 * Tests the profile screens: the profile tab, profile editing, the links editor, public profiles,
 * the profile header's follow and share actions, and the following list with its privacy switch.
 * Each test sets up users through the shared repository, shows one composable, and checks either
 * texts on screen or callbacks captured in local variables. Several tests expect the error message
 * shown when a profile read or save fails. The header test drives a single LazyColumn item by hand
 * so that it can hold the social stats state and read it back.
 */
package com.fenletix.android.ui

import android.content.Intent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixProfileLink
import com.fenletix.android.data.FenletixProfileSocialStats
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.ProfileLinksRepository
import com.fenletix.stubs.StandInTables
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ProfileScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * The same session is used by the test's setup calls and by the screens given this repository.
     */
    private val repository = FenletixRepository()

    @After
    fun signOut() = runBlocking {
        if (repository.isAuthenticated()) repository.signOut()
    }

    /**
     * Every navigation callback is a no-op except sign in, which the signed-out test captures.
     */
    @Composable
    private fun ProfileTab(onSignIn: () -> Unit = {}) = ProfileActivityScreen(
        "en", repository, onSignIn, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {}, {},
    )

    @Test
    fun profileTabAsksASignedOutUserToSignIn() {
        var asked = false
        // A signed-out user gets the sign-in prompt instead of a profile.
        compose.show { ProfileTab { asked = true } }
        compose.onNodeWithText("Sign in").performClick()
        assertTrue(asked)
    }

    @Test
    fun profileTabOfASignedInUserEndsAtTheHiddenProfileRead() {
        // Signing up signs the user in, so the tab tries to load their profile.
        repository.signUpNewUser("tab")
        compose.show { ProfileTab() }
        // currentProfile() filters profiles on the hidden column "", which the server refuses.
        compose.awaitText("Unable to load your profile.")
        compose.onNodeWithText("Your identity, activity and upcoming events.").assertExists()
    }

    @Test
    fun editProfileChecksTheUsernameAndItsSaveEndsAtTheHiddenFilter() {
        repository.signUpNewUser("edit")
        var saved = false
        compose.show { EditProfileScreen("en", repository) { saved = true } }
        // This username already exists; the availability check runs asynchronously, hence the
        // wait.
        compose.onNodeWithText("Username").performTextInput("fleuve.events")
        compose.awaitText("This username is already taken.")
        // Save stays disabled while the username is taken.
        compose.onNodeWithText("Save").assertIsNotEnabled()

        // Eight random characters make the username very unlikely to be taken.
        compose.onNodeWithText("Username").performTextReplacement("free.${UUID.randomUUID().toString().take(8)}")
        compose.awaitText("This username is available.")
        compose.onNodeWithText("Save").performClick()
        // The username is checked against the hidden Regex("") before any request, so the save
        // fails at once.
        compose.waitForIdle()
        compose.onNodeWithText("Unable to save changes.").assertExists()
        assertFalse(saved)
    }

    @Test
    fun profileLinksAreSavedInOrderAndLoadedBack() {
        val me = repository.signUpNewUser("links")
        var saved = false
        compose.show { ProfileLinksEditorScreen("en") { saved = true } }
        // Save turns enabled only once the existing links have loaded, so adding a link earlier
        // could be overwritten by the load.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Save") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Add a link").performClick()
        compose.onNodeWithText("Title").performTextInput("Portfolio")
        compose.onNodeWithText("URL").performTextInput("https://example.org/me")
        compose.onNodeWithText("Save").performClick()
        compose.waitUntil(10_000) { saved }
        // load returns the links in the order they were saved, here just the one.
        assertEquals(listOf(FenletixProfileLink("Portfolio", "https://example.org/me")), runBlocking { ProfileLinksRepository().load(me) })
    }

    @Test
    fun publicProfileOfAnUnknownUserShowsTheErrorAndNotFound() {
        // A random UUID matches no user.
        compose.show { PublicProfileScreen("en", repository, UUID.randomUUID().toString(), {}, {}, {}) {} }
        compose.awaitText("Profile not found.")
        compose.onNodeWithText("does not exist", substring = true).assertExists()
    }

    @Test
    fun profileHeaderFollowsAndUnfollowsSharesAndAsksASignedOutUserToSignIn() {
        // The followed user signs up and then signs out, so the header is first shown to a
        // signed-out viewer.
        val followed = repository.signUpNewUser("followed")
        runBlocking { repository.signOut() }
        var asked = false
        // Passed into the header so the test can read the follower count and follow flag that the
        // header updates.
        val stats = mutableStateOf(FenletixProfileSocialStats())
        compose.show {
            val scope = rememberCoroutineScope()
            val context = LocalContext.current
            LazyColumn {
                item {
                    // ProfileHeaderItem returns a LazyItemScope composable, which is invoked by
                    // hand with the item's scope, the current composer and 0 for its changed
                    // flags.
                    ProfileHeaderItem(
                        FenletixProfile(followed, displayName = "Followed One"), repository, followed, "en", {}, {}, { asked = true },
                        scope, stats, context, mutableStateOf(emptyList<FenletixEvent>()), mutableStateOf(false), mutableStateOf(null),
                    )(this, currentComposer, 0)
                }
            }
        }
        compose.onNodeWithText("Follow").performClick()
        assertTrue(asked)

        // Signing up signs the follower in, so the same header's next Follow acts as them.
        repository.signUpNewUser("follower")
        compose.onNodeWithText("Follow").performClick()
        compose.waitUntil(10_000) { stats.value.isFollowing }
        assertEquals(1, stats.value.followersCount)
        // Also matching the button role picks the toggle itself and not some other text reading
        // "Following".
        compose.onNode(hasText("Following") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button)).performClick()
        compose.waitUntil(10_000) { !stats.value.isFollowing }
        assertEquals(0, stats.value.followersCount)

        compose.onNodeWithText("Share").performClick()
        // Share starts a chooser; the actual send intent sits in its EXTRA_INTENT extra.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://app.example/profile/$followed", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun myFollowingListShowsWhoIFollowAndItsSwitchMakesItPrivate() {
        val me = repository.signUpNewUser("social")
        // The new user follows the organizer, so the list holds exactly one entry.
        runBlocking { repository.toggleFollow(StandInTables.ORGANIZER_ID) }
        var opened: String? = null
        compose.show { SocialConnectionsScreen("en", repository, me, "following") { opened = it } }
        compose.awaitText("Fleuve Events")
        compose.onNodeWithText("1 shown of 1").assertExists()
        // The privacy switch is the only toggleable node, and turning it on is stored on the
        // server.
        compose.onNode(isToggleable()).performClick()
        compose.awaitText("Private list")
        assertTrue(runBlocking { repository.getFollowingPrivacy() })

        compose.onNodeWithText("Fleuve Events").performClick()
        // Tapping a row passes that user's id to the open callback.
        assertEquals(StandInTables.ORGANIZER_ID, opened)
    }

    @Test
    fun aPrivateFollowingListIsHiddenFromAnotherUser() {
        val owner = repository.signUpNewUser("private")
        // The owner follows someone, makes the list private and signs out before another user
        // looks at it.
        runBlocking {
            repository.toggleFollow(StandInTables.ORGANIZER_ID)
            repository.setFollowingPrivacy(true)
            repository.signOut()
        }
        // The organizer views the owner's list and sees only the private notice, not its entries.
        repository.signInAsOrganizer()
        compose.show { SocialConnectionsScreen("en", repository, owner, "following") {} }
        compose.awaitText("This list is private.")
        compose.onNodeWithText("Fleuve Events").assertDoesNotExist()
    }
}
