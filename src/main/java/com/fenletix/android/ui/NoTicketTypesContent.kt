/*
 * Renders one message padded on all sides by 24 dp in the surface-variant text color, with its
 * text returned by mwText for the stored language.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText

// Card content shown when the event has no ticket types.
internal class NoTicketTypesContent(val language: String) {

    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        // mwText receives the language first, then three fixed phrasings of the same message in
        // the order shown.
        Text(
            text = mwText(language, "Aucun billet disponible pour le moment.", "No tickets available right now.", "Tike ezali te sikoyo."),
            modifier = Modifier.padding(24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
