/*
 * Draws the top item of the profile list: a row with the wordmark and title beside two 52dp
 * buttons, then a subtitle and a gap. A tap on the notifications button goes straight to the given
 * callback. The settings button only writes the two shared states it was given, so whatever
 * observes them shows the settings sheet.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText

// Header item of the profile list: wordmark, title, notification and settings buttons, then a subtitle.
internal class ProfileActivityHeaderItem(
    private val language: String,
    private val onNotifications: () -> Unit,
    private val settingsPage: MutableState<ProfileSettingsPage>,
    private val settingsOpen: MutableState<Boolean>
) {

    /**
     * Content is declared on LazyItemScope, so it can only be called inside a lazy list item, as
     * the with(...) { Content() } call in profileActivityListContent does.
     */
    @Composable
    fun LazyItemScope.Content() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives this column all the width left after the two fixed 52dp buttons,
            // which pushes both buttons to the row's right edge.
            Column(modifier = Modifier.weight(1f)) {
                FenletixWordmark()
                Spacer(Modifier.height(12.dp))
                // mwText receives the language and three translations of the same title.
                Text(
                    mwText(language, "Profil", "Profile", "Profil"),
                    fontSize = 31.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            IconButton(onClick = onNotifications, modifier = Modifier.size(52.dp)) {
                Icon(Icons.Outlined.Notifications, contentDescription = null)
            }
            // Opens the settings sheet on its hub page.
            IconButton(
                onClick = remember {
                    {
                        // remember has no keys, so this lambda keeps the settingsPage and
                        // settingsOpen objects from the first composition. Later header items must
                        // pass the same MutableState instances. The page is reset to HUB on every
                        // tap, so the sheet never reopens on a page left from an earlier visit.
                        settingsPage.value = ProfileSettingsPage.HUB
                        settingsOpen.value = true
                    }
                },
                modifier = Modifier.size(52.dp)
            ) {
                Icon(Icons.Outlined.Settings, contentDescription = null)
            }
        }
        // The subtitle is emitted after the Row in the same list item, in the muted
        // onSurfaceVariant color.
        Text(
            mwText(
                language,
                "Ton identit\u00e9, ton activit\u00e9 et tes prochains \u00e9v\u00e9nements.",
                "Your identity, activity and upcoming events.",
                "Profil na yo, misala na yo mpe milulu oyo ezali koya."
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp
        )
        // Leaves a 26dp gap between this header and the next list item.
        Spacer(Modifier.height(26.dp))
    }
}
