/*
 * Drives MainActivity under Robolectric at a fixed screen size and checks what a user sees through
 * the Compose test rule: tabs, the terms gate, the settings hub and its sheets, deep links, push
 * routing between stored accounts, and the inbox. Each test creates fresh users against the
 * backend that FenletixRepository uses. It reads tables back through the shared client to confirm
 * side effects, and @After signs out. The rule starts empty, so a test must call launch before any
 * UI lookup.
 */
package com.fenletix.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.fenletix.android.core.FenletixSupabase
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.FenletixNotification
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixTicketSelection
import com.fenletix.android.data.LegalConsentRepository
import com.fenletix.android.ui.awaitText
import com.fenletix.android.ui.signUpNewUser
import com.fenletix.stubs.StandInTables
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.util.UUID

/** The app as a user launches it: MainActivity, its tabs and the sheets they open. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FenletixAppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val repository = FenletixRepository()
    private var running: ActivityController<MainActivity>? = null

    /**
     * Runs after every test so that the next one starts with no session.
     */
    @After
    fun signOut() = runBlocking {
        if (repository.isAuthenticated()) repository.signOut()
    }

    /** A user who has accepted the current terms, so the app opens on its tabs. */
    private fun signedInUser(prefix: String): String {
        val id = repository.signUpNewUser(prefix)
        runBlocking { LegalConsentRepository().acknowledgeAll("en") }
        return id
    }

    /** Launches the app afresh; the one launched before is closed. */
    private fun launch(intent: Intent = Intent(Intent.ACTION_MAIN)) {
        // Takes the previous activity through pause, stop and destroy so that only one
        // MainActivity holds the screen. On the first launch running is null and the safe calls do
        // nothing.
        running?.pause()?.stop()?.destroy()
        running = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /** Clicks the text once shown, scrolled into view where it sits in a list. */
    private fun click(text: String) {
        compose.awaitText(text)
        // The same text can sit on several nodes, and the last node matched is the one clicked.
        val node = compose.onAllNodesWithText(text).onLast()
        // performScrollTo throws for a node that is not inside a scrollable container, so that
        // failure is ignored and the click still happens.
        runCatching { node.performScrollTo() }
        node.performClick()
    }

    /** The profile header's buttons, beside its subtitle: 0 the bell, 1 the gear. */
    private fun profileHeaderButton(index: Int) =
        compose.onAllNodes(hasClickAction() and hasAnySibling(hasText("Your identity, activity and upcoming events.")))[index]

    /** Opens the Profile tab's settings hub on a fresh launch and follows one of its rows. */
    private fun fromTheSettingsHub(row: String) {
        launch()
        click("Profile")
        compose.awaitText("Your identity, activity and upcoming events.")
        profileHeaderButton(1).performClick()
        compose.awaitText("Settings and activity")
        // A hub row may lie below the fold, so the last scrollable node is taken as the hub's list
        // and scrolled until a node with that text exists.
        compose.onAllNodes(hasScrollToNodeAction()).onLast().performScrollToNode(hasText(row))
        click(row)
    }

    /**
     * Selects the whole table with no filter, decodes each row as a JsonObject and maps it.
     * runBlocking lets waitUntil and assertEquals call this synchronously.
     */
    private fun <T> rows(table: String, decode: (JsonObject) -> T): List<T> = runBlocking {
        FenletixSupabase.client.from(table).select().decodeList<JsonObject>().map(decode)
    }

    @Test
    fun theAppOpensOnHomeAndItsTabsSwitch() {
        launch()
        compose.awaitText("Rumba au Fleuve")
        click("Explore")
        compose.awaitText("Free search")
        click("Favorites")
        compose.awaitText("Sign in to save your favorite events.")
        click("Create")
        compose.awaitText("Sign in to create and publish your event.")
        click("Profile")
        compose.awaitText("Sign in to see your profile.")
        click("Home")
        compose.awaitText("Pick of the week")
    }

    @Test
    fun aNewAccountAcceptsTheTermsThenReportsItsPresence() {
        // This user has signed up but has not acknowledged the terms, so the launch stops on the
        // terms screen instead of the tabs.
        val me = repository.signUpNewUser("terms")
        launch()
        compose.awaitText("Terms of use")
        // The acceptance tick is the only toggleable node on this screen, and Accept and continue
        // stays disabled until it is ticked.
        compose.onNode(isToggleable()).performClick()
        click("Accept and continue")
        compose.awaitText("Explore")
        // Presence is written after the tabs appear, so the test polls user_presence for up to 30
        // seconds until a row carries this user's id.
        compose.waitUntil(30_000) { rows("user_presence") { it["user_id"]?.jsonPrimitive?.content }.contains(me) }
    }

    @Test
    fun theMessagingServiceRegistersANewTokenForTheSignedInUserOnly() {
        val service = Robolectric.buildService(FenletixMessagingService::class.java).create().get()
        // This token arrives while no one is signed in, and the final check shows that it was not
        // kept.
        service.onNewToken("token-of-nobody")
        val me = signedInUser("push")
        service.onNewToken("token-of-$me")
        // A single row holding the signed-in user and their token proves that the earlier
        // anonymous token was dropped.
        assertEquals(listOf(me to "token-of-$me"), rows("push_devices") { it["user_id"]?.jsonPrimitive?.content to it["device_token"]?.jsonPrimitive?.content })
    }

    @Test
    fun theSettingsHubOpensTheActivitySheets() {
        // Each row is reached from a fresh launch, so every sheet opens from the same starting
        // state.
        signedInUser("activity")
        mapOf(
            "My tickets" to "No tickets yet",
            "My bookings" to "No bookings yet.",
            "My events" to "0 event(s) you organize",
            "Notifications" to "All caught up",
        ).forEach { (row, sheet) ->
            fromTheSettingsHub(row)
            compose.awaitText(sheet)
        }
    }

    @Test
    fun theSettingsHubOpensTheAccountSheets() {
        signedInUser("account")
        // Records the session the way the auth sheet does, so the device's account list holds this
        // user when Switch account is opened.
        runBlocking { AccountSessionStore(ApplicationProvider.getApplicationContext<Context>()).captureCurrent() }
        mapOf(
            "Profile information" to "Edit profile",
            "Fenletix Certification" to "Certification request",
            "Switch account" to "Add account",
        ).forEach { (row, sheet) ->
            fromTheSettingsHub(row)
            compose.awaitText(sheet)
        }
    }

    @Test
    fun theSettingsHubOpensTheHelpAndLegalSheets() {
        signedInUser("legal")
        fromTheSettingsHub("Help center")
        click("Support")
        compose.awaitText("No support case for the moment.")

        fromTheSettingsHub("Legal information")
        click("Privacy policy")
        compose.awaitText("By using Fenletix, you accept this document.")

        fromTheSettingsHub("Payment methods")
        compose.awaitText("None of your bookings has payment instructions.")

        fromTheSettingsHub("Security and privacy")
        click("Privacy and data")
        click("Request account deletion")
        compose.awaitText("What deletion removes")
    }

    @Test
    fun anEventLinkOpensItsDetailAndAnUnknownOneTheNotice() {
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("fenletix://event/${StandInTables.EVENT_MARATHON}")))
        compose.awaitText("Place de la Poste")
        // A random UUID matches no event, so the https link leads to the not-found notice instead
        // of a detail.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.example/event/${UUID.randomUUID()}")))
        compose.awaitText("This event could not be found.")
    }

    @Test
    fun aPushForAStoredSecondAccountSwitchesToIt() {
        // Both sessions are captured into the same store, so the push below can switch between the
        // two accounts without a password.
        val store = AccountSessionStore(ApplicationProvider.getApplicationContext<Context>())
        val first = signedInUser("first")
        runBlocking { store.captureCurrent() }
        val second = signedInUser("second")
        runBlocking { store.captureCurrent() }
        // recipient_user_id names the account that the push was addressed to. first is not the
        // account signed in last, so opening this link also has to switch back to it.
        launch(Intent(Intent.ACTION_MAIN).putExtra("deep_link", "fenletix://notifications").putExtra("recipient_user_id", first))
        compose.awaitText("All caught up")
        assertEquals(first, repository.currentUserId())

        // A push for the other account, while this one's profile editor is open, closes the editor.
        fromTheSettingsHub("Profile information")
        compose.awaitText("Display name")
        // newIntent hands the second push to the activity that is already running, so the switch
        // happens without a relaunch.
        running!!.newIntent(Intent(Intent.ACTION_MAIN).putExtra("deep_link", "fenletix://notifications").putExtra("recipient_user_id", second))
        compose.awaitText("All caught up")
        assertEquals(second, repository.currentUserId())
        compose.onAllNodesWithText("Display name").assertCountEquals(0)
    }

    @Test
    fun aPushForAnAccountNotStoredOpensOnceThatAccountSignsIn() {
        val email = "later-${UUID.randomUUID()}@fenletix.test"
        // This account signs up directly, without captureCurrent, so the device never stores it
        // and the push cannot switch to it.
        runBlocking { repository.signUp(email, "secret-42") }
        val later = repository.currentUserId()!!
        // The terms are accepted first so that a later sign-in goes straight to the held
        // notification. The sign-out then makes the app start with no session.
        runBlocking { LegalConsentRepository().acknowledgeAll("en"); repository.signOut() }
        launch(Intent(Intent.ACTION_MAIN).putExtra("deep_link", "fenletix://notifications").putExtra("recipient_user_id", later))
        compose.awaitText("This notification belongs to another Fenletix account.")
        click("Profile")
        click("Sign in")
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput(email)
        compose.onNode(hasSetTextAction() and hasText("Password")).performTextInput("secret-42")
        // Once the form is open, more than one clickable node reads Sign in, and the last one
        // matched submits the form.
        compose.onAllNodes(hasClickAction() and hasText("Sign in")).onLast().performClick()
        compose.awaitText("All caught up")
        assertEquals(later, repository.currentUserId())
    }

    @Test
    fun anOpenedNotificationIsMarkedReadAndOpensItsEvent() {
        signedInUser("inbox")
        // The server books and notifies; the app's read-back of the booking ends at a hidden filter.
        runCatching { runBlocking { repository.createMixedBooking(StandInTables.EVENT_FILM, listOf(FenletixTicketSelection(StandInTables.TICKET_TYPE_FILM, 1))) } }
        launch()
        click("Profile")
        compose.awaitText("Your identity, activity and upcoming events.")
        profileHeaderButton(0).performClick()
        click("Booking confirmed")
        compose.awaitText("Halle de la Gombe")
        // single() also requires that the booking produced exactly one notification that this
        // session can read. The read flag is polled because it is written after the detail opens.
        compose.waitUntil(30_000) { runBlocking { FenletixSupabase.client.from("notifications").select().decodeList<FenletixNotification>() }.single().isRead }
    }
}
