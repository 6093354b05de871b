/*
 * Renders the profile links editor inside a column-scoped sheet, in a top-start box that fills the
 * full width and 94% of the height.
 */
package com.fenletix.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.fenletix.android.ui.ProfileLinksEditorScreen

internal class ProfileLinksContent(
    private val language: String,
    private val profileLinksOpen: MutableState<Boolean>,
    private val authVersion: MutableIntState,
) {
@Composable
internal fun ColumnScope.Content() {
                Box(Modifier.fillMaxWidth().fillMaxHeight(.94f), contentAlignment = Alignment.TopStart) {
                    // Closing hides the editor and raises authVersion by one, for example from 7
                    // to 8, so readers of that counter see a new value.
                    ProfileLinksEditorScreen(language, { profileLinksOpen.value = false; authVersion.intValue = authVersion.intValue + 1 }) } }
}
