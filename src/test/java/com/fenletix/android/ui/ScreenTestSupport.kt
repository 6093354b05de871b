package com.fenletix.android.ui

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.fenletix.android.ui.theme.FenletixTheme
import org.robolectric.Robolectric

/** Shows one screen in a bare activity, in the app's theme, as its sheet or tab would. */
fun ComposeTestRule.show(content: @Composable () -> Unit) {
    Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent { FenletixTheme(content) }
}

/** Waits for the text to be composed, while the screen's requests go to the stand-in. */
fun ComposeTestRule.awaitText(text: String) = waitUntil(10_000) {
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
}
