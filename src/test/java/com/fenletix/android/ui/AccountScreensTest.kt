/*
 * Renders the account screens on their own with compose.show and checks them against the live
 * backend: the auth sheet, the account switcher, sign-out, password recovery from a deep link and
 * the mandatory terms. AccountSessionStore holds the device's account list and the saved sessions.
 * After each action the tests check the store alongside the shared auth client's current user.
 * Where the screen under test is not the one that signs in, sessions are created directly through
 * the repository.
 */
package com.fenletix.android.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.fenletix.android.AuthSheetContent
import com.fenletix.android.core.FenletixSupabase
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.LegalConsentRepository
import com.fenletix.stubs.StandInTables
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.handleDeeplinks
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
import org.robolectric.annotation.Config
import java.util.UUID

// A phone-sized screen, so that the sheets fit without scrolling.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h860dp")
class AccountScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val repository = FenletixRepository()
    private val auth = FenletixSupabase.client.auth
    private val store by lazy { AccountSessionStore(RuntimeEnvironment.getApplication()) }

    @After
    fun signOut() = runBlocking {
        if (repository.isAuthenticated()) repository.signOut()
    }

    /** Signs a new user up, keeps the session on the device as the auth sheet does, and returns the id. */
    private fun addAccount(prefix: String): String = repository.signUpNewUser(prefix).also { runBlocking { store.captureCurrent() } }

    /**
     * Fields are matched by label only among nodes that accept text input, so a title or button
     * with the same words is never picked.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun button(label: String) = compose.onNode(hasClickAction() and hasText(label))

    @Test
    fun signingUpInTheAuthSheetKeepsTheAccountForSwitching() {
        val open = mutableStateOf(true)
        val version = mutableIntStateOf(0)
        // AuthSheetContent returns a lambda over ColumnScope, so it is invoked with the Column's
        // receiver. open and version are the states the sheet is expected to close and bump.
        compose.show { Column { AuthSheetContent("en", repository, open, version)(this) } }
        val email = "sheet-${UUID.randomUUID()}@fenletix.test"
        compose.onNodeWithText("Create an account").performClick()
        field("Email").performTextInput(email)
        field("Password").performTextInput("secret-42")
        button("Create my account").performClick()

        // version moves from 0 to 1 when sign-up completes, and the test waits for that before
        // reading the store.
        compose.waitUntil(10_000) { version.intValue == 1 }
        assertFalse(open.value)
        val me = repository.currentUserId()
        // The new account is both the active one and the only one kept, and it is listed under the
        // address just typed.
        assertEquals(me, store.activeAccountId())
        assertEquals(listOf(email), store.accounts().map { it.email })
    }

    @Test
    fun theAuthSheetRefusesAShortPasswordAWrongPasswordAndATakenEmail() {
        var done = false
        compose.show { AuthSheet("en", repository) { done = true } }
        field("Email").performTextInput(StandInTables.ORGANIZER_EMAIL)
        field("Password").performTextInput("short")
        // A five-character password keeps Sign in disabled.
        button("Sign in").assertIsNotEnabled()

        field("Password").performTextReplacement("not-the-password")
        button("Sign in").performClick()
        // The organizer fixture address belongs to an existing account, so a wrong password gives
        // the generic credentials error.
        compose.awaitText("Incorrect email or password.")

        compose.onNodeWithText("Create an account").performClick()
        // No email is typed again on the sign-up tab, yet the taken-address error appears, so the
        // address carries over from sign-in.
        button("Create my account").performClick()
        compose.awaitText("An account already exists with this email address.")
        assertFalse(done)
        assertFalse(repository.isAuthenticated())
        // The failed attempts must leave no session and nothing saved on the device.
        assertTrue(store.accounts().isEmpty())
    }

    @Test
    fun theSwitcherSwitchesRemovesAndAddsAccounts() {
        val first = addAccount("first")
        val second = addAccount("second")
        val firstEmail = store.accounts().first { it.id == first }.email!!
        val secondEmail = store.accounts().first { it.id == second }.email!!
        var switched = 0
        var dismissed = false
        var adding = false
        compose.show { AccountSwitcherSheet("en", store, { dismissed = true }, { adding = true }) { switched++ } }

        // The address can show on more than one node, so [0] is clicked. The switch reports
        // through the callback, which is awaited.
        compose.onAllNodesWithText(firstEmail)[0].performClick()
        compose.waitUntil(10_000) { switched == 1 }
        assertEquals(first, repository.currentUserId())
        assertEquals(first, store.activeAccountId())

        // The second account, no longer the active one, can now be removed from the device.
        compose.onNodeWithContentDescription("Remove account").performClick()
        // The icon opens a confirmation whose button reads the same, and this click confirms it.
        compose.onNodeWithText("Remove account").performClick()
        compose.onAllNodesWithText(secondEmail).assertCountEquals(0)
        assertEquals(listOf(first), store.accounts().map { it.id })

        compose.onNodeWithText("Add account").performClick()
        // Add account must both dismiss the switcher and start the add flow.
        assertTrue(dismissed && adding)
    }

    @Test
    fun switchingToAnAccountWithNoSavedSessionLeavesTheActiveOne() {
        val first = addAccount("lost")
        val second = addAccount("kept")
        // The saved sessions are gone (say, not restored with the app's data); the list is not.
        RuntimeEnvironment.getApplication().getSharedPreferences("fenletix.multiAccount.sessions.v1", 0).edit().clear().commit()
        var switched = false
        compose.show { AccountSwitcherSheet("en", store, {}, {}) { switched = true } }

        compose.onAllNodesWithText(store.accounts().first { it.id == first }.email!!)[0].performClick()
        compose.awaitText("Unable to switch account. Sign in to this account again and retry.")
        assertFalse(switched)
        assertEquals(second, repository.currentUserId())
        assertEquals(second, store.activeAccountId())
    }

    @Test
    fun signingOutEndsTheSessionAndForgetsOnlyThatAccount() = runBlocking {
        val first = addAccount("stay")
        val second = addAccount("leave")
        // The token is kept so that the test can later prove the server revoked it, not only that
        // the device forgot it.
        val refreshToken = auth.currentSessionOrNull()!!.refreshToken
        // What the settings' sign-out does.
        repository.signOut()
        // Only the account that was active at sign-out is removed, and first keeps its saved
        // session.
        store.activeAccountId()?.let(store::remove)

        assertEquals(listOf(first), store.accounts().map { it.id })
        assertEquals(null, store.activeAccountId())
        // The removed account has no saved session left, so switchTo fails with this message.
        assertEquals("MISSING_SAVED_SESSION", runCatching { store.switchTo(second) }.exceptionOrNull()?.message)
        // Refreshing with the old token must fail, which shows that sign-out also ended the
        // session on the server.
        assertTrue(runCatching { auth.refreshSession(refreshToken) }.isFailure)
        // With nobody signed in, the untouched account still restores from its saved session.
        store.switchTo(first)
        assertEquals(first, repository.currentUserId())
    }

    @Test
    fun theRecoveryLinkLetsTheUserSetANewPassword() {
        val me = repository.signUpNewUser("forgetful")
        val email = auth.currentUserOrNull()!!.email!!
        val session = auth.currentSessionOrNull()!!
        // Drops the local session so that the user comes back signed in only through the recovery
        // link below.
        runBlocking { auth.clearSession() }
        // The link of the recovery mail, as PasswordRecoveryActivity receives and hands it on.
        FenletixSupabase.client.handleDeeplinks(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("fenletix://password-recovery#access_token=${session.accessToken}&refresh_token=${session.refreshToken}&expires_in=3600&token_type=bearer&type=recovery"),
            ),
        )
        // The session from the link is applied asynchronously, so the test polls until this user
        // is current.
        compose.waitUntil(10_000) { repository.currentUserId() == me }
        var done = false
        compose.show { PasswordRecoveryScreen("en") { done = true } }

        field("New password").performTextInput("fresh-secret")
        // The confirmation differs by one trailing letter, to trigger the mismatch message.
        field("Confirm the password").performTextInput("fresh-secrets")
        button("Save").performClick()
        compose.onNodeWithText("The two passwords do not match.").assertExists()
        field("Confirm the password").performTextReplacement("fresh-secret")
        button("Save").performClick()
        compose.waitUntil(10_000) { done }

        runBlocking {
            repository.signOut()
            // The old password now fails and the new one works, which shows that the change
            // reached the server.
            assertTrue(runCatching { repository.signIn(email, "secret-42") }.isFailure)
            repository.signIn(email, "fresh-secret")
        }
        assertEquals(me, repository.currentUserId())
    }

    @Test
    fun theTermsListTheCurrentDocumentsAndRecordTheAcceptance() {
        repository.signUpNewUser("terms")
        val legal = LegalConsentRepository()
        // A freshly created user starts with no acceptance of the current documents.
        assertFalse(runBlocking { legal.hasAcceptedAll("en") })
        var accepted = false
        compose.show { MandatoryTermsScreen("en") { accepted = true } }
        compose.awaitText("Privacy policy")
        // This older document label must be absent, because only current documents are listed.
        compose.onNodeWithText("2024-06").assertDoesNotExist()

        compose.onNodeWithText("Privacy policy").performClick()
        compose.onNodeWithText("https://events-platform.example/legal/en/privacy").assertExists()
        // The button stays disabled until the single toggle is ticked.
        button("Accept and continue").assertIsNotEnabled()
        compose.onNode(isToggleable()).performClick()
        button("Accept and continue").performClick()
        compose.waitUntil(10_000) { accepted }
        assertTrue(runBlocking { legal.hasAcceptedAll("en") })
    }

    @Test
    fun termsAcceptedInAnotherLanguageLeaveTheAppOpen() {
        repository.signUpNewUser("accepted")
        runBlocking { LegalConsentRepository().acknowledgeAll("fr") }
        // An acceptance recorded in French also counts for English, so the screen calls its
        // callback without any user action.
        assertTrue(runBlocking { LegalConsentRepository().hasAcceptedAll("en") })
        var accepted = false
        compose.show { MandatoryTermsScreen("en") { accepted = true } }
        compose.waitUntil(10_000) { accepted }
    }
}
