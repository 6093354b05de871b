/*
 * Shows a muted line saying there are no active members, as a lazy list item.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.fenletix.android.core.mwText

internal class NoActiveMembersItem(private val language: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
                // The wordings go to mwText by position, not by name, so their order must match
                // mwText's parameters.
                Text(
                    mwText(language, "Aucun membre actif.", "No active members.", "Membre actif moko te."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
    }
}
