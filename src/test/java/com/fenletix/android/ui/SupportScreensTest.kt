/*
 * Drives the support screens under Robolectric through a Compose test rule: quick help, the
 * support center, the assistant and the certification form. Tests that need an account first call
 * signUpNewUser on the shared FenletixRepository. They then act through semantics nodes and read
 * the server's state back, with runBlocking, through SupportRepository, AssistantRepository or
 * VerificationRepository to check what the UI sent. File picking is answered by hand:
 * showInActivity gives an activity whose started-for-result intent pickFile replies to, after
 * registering a content stream for the picked uri. The @After hook signs the user out so the next
 * test starts unauthenticated.
 */
package com.fenletix.android.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.fenletix.android.data.AssistantRepository
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.SupportRepository
import com.fenletix.android.data.VerificationRepository
import com.fenletix.android.ui.theme.FenletixTheme
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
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
class SupportScreensTest {
    /**
     * The empty rule sets no content itself; each test supplies its screen, either through show or
     * through an activity's setContent.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Used for sign-up and sign-out. Checks through other repositories run after signUpNewUser and
     * expect a single case or request, so they rely on reading as that newly signed-up user.
     */
    private val repository = FenletixRepository()

    /**
     * Runs after every test, pass or fail; the quick-help test never signs in, hence the
     * isAuthenticated check.
     */
    @After
    fun signOut() = runBlocking {
        if (repository.isAuthenticated()) repository.signOut()
    }

    @Test
    fun quickHelpSearchesTheQuestionsOfTheLanguageAndLeadsToSupport() {
        // Set only by the screen's support callback, so it proves the Contact support tap reached
        // it.
        var contacted = false
        compose.show { QuickHelpScreen("en") { contacted = true } }
        compose.awaitText("Where are my tickets?")
        // Typing the query filters the list: the tickets question must disappear while the refund
        // question stays tappable.
        compose.onNodeWithText("Search a question").performTextInput("refund")
        compose.onNodeWithText("Where are my tickets?").assertDoesNotExist()
        compose.onNodeWithText("Contact support").performClick()
        assertTrue(contacted)
        compose.onNodeWithText("Can I get a refund?").performClick()
        compose.awaitText("Refunds depend on the event")
    }

    @Test
    fun aNewCaseNeedsItsMessageThenOpensItsConversationForReplies() {
        repository.signUpNewUser("support")
        compose.show { SupportCenterScreen("en") }
        // A fresh account has no cases, which gives the empty-list message.
        compose.awaitText("No support case for the moment.")
        compose.onNodeWithText("New case").performClick()
        compose.onNodeWithText("Subject").performTextInput("Refund for the concert")
        // The subject alone is not enough; the send button stays disabled until the description is
        // filled too.
        compose.onNodeWithText("Send request").assertIsNotEnabled()
        compose.onNodeWithText("Description").performTextInput("The concert was cancelled.")
        compose.onNodeWithText("Send request").assertIsEnabled().performClick()

        // The form closes once the case is created; the case then shows in the list.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Send request").fetchSemanticsNodes().isEmpty() }
        compose.awaitText("Refund for the concert")
        compose.onNodeWithText("Refund for the concert").performClick()
        compose.awaitText("The concert was cancelled.")
        compose.onNodeWithText("Your message…").performTextInput("Any news?")
        // The send button is the rightmost button beside the message field.
        val buttons = compose.onAllNodes(hasClickAction() and hasAnySibling(hasSetTextAction()))
        // Takes the index of the node with the largest x in root coordinates. With buttons at x 20
        // and x 360, the one at 360 is clicked.
        buttons[buttons.fetchSemanticsNodes().withIndex().maxBy { it.value.positionInRoot.x }.index].performClick()
        // The field empties once the reply is sent; the reply then shows in the thread.
        compose.awaitText("Your message…")
        compose.awaitText("Any news?")
        // single() fails on zero or several cases, so it also proves exactly one case was created.
        val case = runBlocking { SupportRepository().cases() }.single()
        // The description becomes the case's first message and the reply comes second, in that
        // order.
        assertEquals(listOf("The concert was cancelled.", "Any news?"), runBlocking { SupportRepository().messages(case.id) }.map { it.body })
    }

    @Test
    fun theAssistantReloadsTheLastConversationAndAnswersFromQuickHelp() {
        repository.signUpNewUser("assistant")
        // The question is sent before the screen opens, so seeing its answer proves the screen
        // reloads the last conversation rather than starting empty.
        runBlocking { AssistantRepository().send(null, "Where are my tickets?", "en") }
        compose.show { AssistantScreen("en") {} }
        compose.awaitText("Your tickets are in Profile")
        compose.onNodeWithText("Your question…").performTextInput("Can I get a refund?")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.awaitText("Refunds depend on the event")
        // A question that quick help answers offers no hand-over to a person.
        compose.onNodeWithText("Talk to a person").assertDoesNotExist()
    }

    @Test
    fun theAssistantHandsAnUnansweredQuestionToAPersonInASupportCase() {
        repository.signUpNewUser("escalate")
        var handedOver = false
        compose.show { AssistantScreen("en") { handedOver = true } }
        compose.onNodeWithText("Your question…").performTextInput("Something strange happened yesterday")
        compose.onNodeWithContentDescription("Send").performClick()
        compose.awaitText("I have no answer to this question.")
        compose.onNodeWithText("Talk to a person").performClick()
        // The callback may come only after the case is created, so the test polls it for up to 10
        // seconds.
        compose.waitUntil(10_000) { handedOver }
        val case = runBlocking { SupportRepository().cases() }.single()
        // The case is filed under the assistant category with the question as its subject;
        // comparing pairs reports both fields in one failure.
        assertEquals("assistant" to "Something strange happened yesterday", case.category to case.subject)
    }

    /** Shows the screen in its own activity, which the tests answer the file picker for. */
    private fun showInActivity(content: @Composable () -> Unit): ComponentActivity =
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().also { it.setContent { FenletixTheme(content) } }

    /** Taps "Add a file" and picks a file of that name and size. */
    private fun pickFile(activity: ComponentActivity, name: String, size: Int) {
        compose.onNodeWithText("Add a file").performScrollTo().performClick()
        val uri = Uri.parse("content://com.fenletix.test/$name")
        // The resolver returns size zero bytes for this uri, so whatever reads the picked file
        // sees exactly size bytes.
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(ByteArray(size)))
        // Replies RESULT_OK with the uri as data, as the system would once the user chose a file.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    @Test
    fun aCertificationRequestIsSentWithItsEvidence() {
        repository.signUpNewUser("certify")
        // A real activity is needed so pickFile can answer the file picker.
        val activity = showInActivity { VerificationScreen("en") }
        compose.awaitText("Certification request")
        // The country is typed in lower case; the check below expects it stored as CD.
        listOf(
            "Profile or organization name" to "Fleuve Events", "Your legal name" to "Ada Mbala",
            "Your role" to "Manager", "Country (code, e.g. CD)" to "cd",
        ).forEach { (field, value) -> compose.onNodeWithText(field).performScrollTo().performTextInput(value) }
        compose.onNodeWithText("I am authorized to represent this profile.").performScrollTo().performClick()
        compose.onNodeWithText("I agree to my documents being processed for this review.").performScrollTo().performClick()
        pickFile(activity, "passport.pdf", 2048)
        // Sending waits for the document's upload.
        compose.onNodeWithText("Send the request").assertIsNotEnabled()
        // The file name appears once the upload finishes, and only then is sending enabled.
        compose.awaitText("passport.pdf")
        compose.onNodeWithText("Send the request").performScrollTo().performClick()

        compose.awaitText("Request sent")
        // The !! fails the test if no active request exists.
        val request = runBlocking { VerificationRepository().active() }!!
        assertEquals("submitted" to "CD", request.status to request.applicantCountryCode)
        // Each evidence row's metadata holds file_name; the list must hold only the picked file.
        assertEquals(listOf("passport.pdf"), runBlocking { VerificationRepository().evidence(request.id) }.map { it.metadata.getValue("file_name").jsonPrimitive.content })
    }

    @Test
    fun anEvidenceFileOverFifteenMegabytesIsRefusedBeforeUpload() {
        repository.signUpNewUser("certify-large")
        val activity = showInActivity { VerificationScreen("en") }
        compose.awaitText("Certification request")
        // MAX_EVIDENCE_BYTES + 1 is the smallest size that must be refused.
        pickFile(activity, "scan.pdf", VerificationRepository.MAX_EVIDENCE_BYTES + 1)
        compose.awaitText("The selected file is larger than 15 MB.")
        compose.onNodeWithText("scan.pdf").assertDoesNotExist()
        // An empty pending list shows that nothing reached upload.
        assertEquals(emptyList<Any>(), runBlocking { VerificationRepository().pendingEvidence() })
    }
}
