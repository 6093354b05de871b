package com.fenletix.android.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.ui.theme.FenletixTheme
import com.fenletix.stubs.StandInTables
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import java.util.UUID

/** Shows one screen in a bare activity, in the app's theme, as its sheet or tab would. */
fun ComposeTestRule.show(content: @Composable () -> Unit) {
    Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { FenletixTheme(content) }
}

/** Waits for the text to be composed, while the screen's requests go to the stand-in. */
fun ComposeTestRule.awaitText(text: String) = waitUntil(30_000) {
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
}

/** Signs a new user up on the stand-in (which signs them in) and returns their id. */
fun FenletixRepository.signUpNewUser(prefix: String = "user"): String = runBlocking {
    signUp("$prefix-${UUID.randomUUID()}@fenletix.test", "secret-42")
    currentUserId()!!
}

/** Signs in as the stand-in's seeded organizer, who owns the seeded events. */
fun FenletixRepository.signInAsOrganizer() = runBlocking {
    signIn(StandInTables.ORGANIZER_EMAIL, StandInTables.ORGANIZER_PASSWORD)
}
