/*
 * Tests the settings screens: the hub with its search and rows, sign out, language, appearance,
 * security and privacy, about, legal documents, the event guide, payment methods and the help
 * center. Most pages are shown with compose.show and report taps through callbacks that append
 * names to a list. Language and appearance changes recreate the activity, so those tests use
 * SettingsHostActivity: it reads the stored language on every creation and exposes the theme's
 * primary color through companion fields. The test sets the page before building the activity, and
 * the fields keep their values across recreations.
 */
package com.fenletix.android.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.fenletix.android.core.FenletixAppearance
import com.fenletix.android.core.FenletixAppearanceStore
import com.fenletix.android.core.FenletixLanguage
import com.fenletix.android.core.FenletixLanguageStore
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.ui.theme.FenletixTheme
import com.fenletix.stubs.StandInTables
import kotlinx.coroutines.runBlocking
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

/** Stands for MainActivity: each creation reads the stored language and wraps the page in the theme. */
class SettingsHostActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read on each creation, so an activity recreated after a language change composes in the
        // new language.
        val language = FenletixLanguageStore(this).activeCode()
        // primary is reassigned on every composition of the theme, so it always holds the color
        // scheme currently applied.
        setContent { FenletixTheme { primary = MaterialTheme.colorScheme.primary; page(language) } }
    }

    companion object {
        /**
         * Kept in the companion so the page survives recreation, which builds a new activity
         * instance.
         */
        var page: @Composable (String) -> Unit = {}
        var primary: Color? = null
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val repository = FenletixRepository()
    /**
     * A getter, so each use asks the provider for the application context.
     */
    private val context get() = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun signOut() = runBlocking {
        if (repository.isAuthenticated()) repository.signOut()
    }

    /**
     * Each callback appends its own name, so opened records which rows were tapped and in what
     * order.
     */
    private fun hub(profile: FenletixProfile? = null, opened: MutableList<String> = mutableListOf()) = compose.show {
        SettingsActivityScreen(
            "en", profile, { opened += "close" }, { opened += "profile" }, { opened += "verification" }, { opened += "security" },
            { opened += "language" }, { opened += "appearance" }, { opened += "notifications" },
            { opened += "events" }, { opened += "tickets" }, { opened += "bookings" },
            { opened += "help" }, { opened += "about" }, { opened += "signedOut" },
        )
    }

    /** Taps the hub's row with this text, scrolling the list to it first. */
    private fun tapRow(text: String) {
        // Rows lower in the hub are not composed until the list scrolls to them.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text))
        compose.onNodeWithText(text).performClick()
    }

    private fun host(page: @Composable (String) -> Unit) {
        // Must be set before the activity is built, because onCreate composes this page.
        SettingsHostActivity.page = page
        // setup runs the lifecycle through resume, so the page is composed when this returns.
        Robolectric.buildActivity(SettingsHostActivity::class.java).setup()
    }

    @Test
    fun hubRowsOpenTheirPagesAndTheSearchFiltersTheSections() {
        val opened = mutableListOf<String>()
        hub(FenletixProfile(id = "p", username = "ada", isVerified = true), opened)
        compose.onNodeWithText("@ada").assertExists()
        compose.onNodeWithText("Verified").assertExists()
        // Both words must occur in a section's keywords: only the preferences stay.
        compose.onNodeWithText("Search settings").performTextInput("dark light")
        compose.onNodeWithText("Appearance").assertExists()
        compose.onNodeWithText("Account").assertDoesNotExist()
        compose.onNodeWithText("Sign out").assertDoesNotExist()

        // A query that hides every section keeps the field, which clears it.
        compose.onNodeWithText("dark light").performTextReplacement("zzz")
        compose.onNodeWithText("Appearance").assertDoesNotExist()
        compose.onNodeWithText("zzz").assertExists()
        compose.onNodeWithContentDescription("Clear").performClick()
        compose.onNodeWithText("Account").assertExists()

        // Each of these rows calls only its own callback, in this order.
        listOf("Security and privacy", "Language", "My bookings", "About Fenletix").forEach(::tapRow)
        assertEquals(listOf("security", "language", "bookings", "about"), opened)
    }

    @Test
    fun signingOutEndsTheSessionAndForgetsTheStoredAccount() {
        val me = repository.signUpNewUser("settings")
        val accounts = AccountSessionStore(context)
        // Storing the current session as a saved account lets the test check that signing out
        // removes it.
        runBlocking { accounts.captureCurrent() }
        val opened = mutableListOf<String>()
        hub(opened = opened)
        // The dialog's confirm button has the same text as the hub row; requiring a dialog
        // ancestor picks the button.
        val confirm = hasText("Sign out") and hasAnyAncestor(isDialog())

        // Dismissing the dialog keeps the session.
        tapRow("Sign out")
        compose.onNodeWithText("Cancel").performClick()
        assertTrue(repository.isAuthenticated())

        tapRow("Sign out")
        compose.onNode(confirm).performClick()
        // Sign-out completes asynchronously and calls the signed-out callback at the end.
        compose.waitUntil(10_000) { "signedOut" in opened }
        assertFalse(repository.isAuthenticated())
        // The signed-out account is gone from the saved list and none is left active.
        assertTrue(accounts.accounts().none { it.id == me })
        assertNull(accounts.activeAccountId())
    }

    @Test
    fun theChosenLanguageIsStoredAndTheActivityIsRecreatedInIt() {
        // French is stored first, so the hosted page opens in French.
        FenletixLanguageStore(context).selected = FenletixLanguage.FRENCH
        host { language -> LanguageSettingsScreen(language) {} }
        compose.onNodeWithText("Langue").assertExists()
        // Choosing English stores it and recreates the activity, which then reads English on
        // creation.
        compose.onNodeWithText("English").performClick()
        assertEquals(FenletixLanguage.ENGLISH, FenletixLanguageStore(context).selected)
        compose.onNodeWithText("Language").assertExists()
        compose.onNodeWithText("Langue").assertDoesNotExist()
    }

    @Test
    fun theChosenAppearanceIsStoredAndTheThemeFollowsIt() {
        FenletixLanguageStore(context).selected = FenletixLanguage.ENGLISH
        // Light is stored first so that the primary color recorded below belongs to the light
        // scheme.
        FenletixAppearanceStore(context).selected = FenletixAppearance.LIGHT
        host { language -> AppearanceSettingsScreen(language) {} }
        compose.onNodeWithText("Appearance").assertExists()
        // The primary color is recorded before and after the switch to show that the theme follows
        // the stored appearance.
        assertEquals(Color(0xFF14213D), SettingsHostActivity.primary)
        compose.onNodeWithText("Dark").performClick()
        assertEquals(FenletixAppearance.DARK, FenletixAppearanceStore(context).selected)
        // The lookup lets the recreated activity compose.
        compose.onNodeWithText("Appearance").assertExists()
        assertEquals(Color(0xFFF2A541), SettingsHostActivity.primary)
    }

    @Test
    fun securityLeadsToPrivacyAndPrivacyToTheDeletionRequest() {
        val opened = mutableListOf<String>()
        compose.show {
            SecurityPrivacySettingsScreen("en", { opened += "back" }, { opened += "privacy" }, { opened += "support" })
        }
        compose.onNodeWithText("Privacy and data").performClick()
        compose.onNodeWithText("Password").performClick()
        // A second screen is shown in a new activity; its callbacks append to the same list.
        compose.show { PrivacyInformationSettingsScreen("en", { opened += "back" }) { opened += "deletion" } }
        compose.onNodeWithText("Request account deletion").performClick()
        // "back" is absent because no back action was tapped.
        assertEquals(listOf("privacy", "support", "deletion"), opened)
        compose.show { DeleteDataSheet("en") }
        compose.onNodeWithText("Send the request").assertExists()
    }

    @Test
    fun aboutOpensTheWebsiteInACustomTab() {
        compose.show { AboutFenletixSettingsScreen("en") {} }
        compose.onNodeWithText("View the Fenletix website").performScrollTo().performClick()
        // A custom tab opens as an ACTION_VIEW intent that carries the custom tabs session extra.
        val started = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("https://events-platform.example", started.dataString)
        assertTrue(started.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun aLegalDocumentTheServerDoesNotHoldIsShownAsUnavailable() {
        // An id the server does not hold makes the document load fail, while the sheet's title
        // still shows.
        compose.show { AppInfoDocumentSheet("en", "Terms") { AppInfoDocument("en", repository, "no-such-document") } }
        compose.onNodeWithText("Terms").assertExists()
        compose.awaitText("This document is unavailable right now.")
    }

    @Test
    fun theEventGuideAndPaymentMethodsShowWhatTheServerHolds() {
        // The guide gets the concert as listed publicly, so its venue line and price come from the
        // server.
        val concert = runBlocking { repository.publicEvents() }.first { it.id == StandInTables.EVENT_CONCERT }
        compose.show { EventGuideSheet("en", repository, concert) }
        compose.onNodeWithText("Stade des Martyrs · Kinshasa").assertExists()
        compose.awaitText("20 USD")

        repository.signUpNewUser("payments")
        compose.show { PaymentMethodsSheet("en", repository) {} }
        // A new user has no bookings, so no payment instructions exist.
        compose.awaitText("None of your bookings has payment instructions.")
    }

    @Test
    fun helpCentreSearchesWithinTheTopicAndContactsSupport() {
        var contacted = false
        compose.show { HelpCenterSettingsScreen("en", {}) { contacted = true } }
        // Accents and case do not matter, and a word of a question alone finds it.
        compose.onNodeWithText("Search the help center").performTextInput("REMBOURSEMENT")
        compose.onNodeWithText("How can I request a refund?").performScrollTo().performClick()
        compose.onNodeWithText("Refund terms depend on the event and organizer. Review your ticket and contact Fenletix Support.").assertExists()
        // Picking the Organize topic keeps the same query, which has no match within that topic.
        compose.onAllNodesWithText("Organize").onFirst().performClick()
        compose.onNodeWithText("No results. Try another search or choose All.").assertExists()
        // The last "Support" node is the contact action, as the text also appears earlier on the
        // page.
        compose.onAllNodesWithText("Support").onLast().performScrollTo().performClick()
        assertTrue(contacted)
    }
}
