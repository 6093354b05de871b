/*
 * Renders the label of the publish-event button: a 22dp spinner while the shared busy flag is set,
 * otherwise bold text chosen by mwText from three variants for the given language.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText

@Composable
internal fun RowScope.CreateEventButtonContent(language: String, busy: MutableState<Boolean>) {
    // Reading busy.value here makes the button recompose and swap content whenever the flag
    // changes.
    if (busy.value) {
        CircularProgressIndicator(modifier = Modifier.size(22.dp))
    } else {
        Text(
            text = mwText(
                language,
                "Publier l’événement",
                "Publish event",
                "Bimisa événement"
            ),
            fontWeight = FontWeight.Bold
        )
    }
}
