/*
 * Shows a single error-coloured text item for the home screen's failed-load state. It is meant for
 * use inside a lazy list item scope.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText

/**
 * Error message shown on the home screen when events could not be loaded.
 */
internal class EditorialHomeErrorItem(
    private val language: String,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The 20.dp horizontal inset matches the home header, so the message lines up with it. The
        // `error` colour sets it apart from the muted placeholder texts.
        Text(
            mwText(language, "Impossible de charger les événements.", "Unable to load events.", "Tokoki te kofungola ba événements."),
            modifier = Modifier.padding(horizontal = 20.dp),
            color = MaterialTheme.colorScheme.error,
        )
    }
}
