/*
 * Renders the favorites empty state as one muted text line. `Content` is an extension on
 * `LazyItemScope`, so it must be called from inside a lazy list `item` block, usually through
 * `with(instance) { Content() }`.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.fenletix.android.core.mwText

/**
 * Placeholder shown when the favorites list has no saved events.
 */
internal class EditorialFavoritesEmptyContent(
    private val language: String,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The current language and three translated strings go to `mwText`; `onSurfaceVariant`
        // keeps the placeholder quieter than real rows.
        Text(
            mwText(language, "Tes événements enregistrés apparaîtront ici.", "Your saved events will appear here.", "Ba evenement oyo obombi ekomonana awa."),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
