/*
 * Draws one lazy-list row that shows the message it was built with, tinted in the theme's error
 * colour.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class OrganizerPaymentsErrorItem(
    private val message: String,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text(text = message, color = MaterialTheme.colorScheme.error)
    }
}
