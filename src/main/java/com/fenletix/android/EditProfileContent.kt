/*
 * Renders the profile editor inside a column-scoped sheet, in a top-start box that fills the full
 * width and 94% of the available height. The screen's close callback writes to both shared state
 * holders.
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

import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.ui.EditProfileScreen

internal class EditProfileContent(
    private val language: String,
    private val repository: FenletixRepository,
    private val editProfileOpen: MutableState<Boolean>,
    private val authVersion: MutableIntState,
) {
@Composable
internal fun ColumnScope.Content() {
                Box(Modifier.fillMaxWidth().fillMaxHeight(.94f), contentAlignment = Alignment.TopStart) {
                    // On close, the open flag is cleared first and then authVersion rises by one,
                    // for example from 3 to 4, so readers of that counter see a new value.
                    EditProfileScreen(language, repository, { editProfileOpen.value = false; authVersion.intValue = authVersion.intValue + 1 }) } }
}
