/*
 * Shows the given message as a lazy list item in the theme's error colour; the scope argument goes
 * unused.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class EventTeamErrorItem(private val message: String) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
                Text(message, color = MaterialTheme.colorScheme.error)
    }
}
