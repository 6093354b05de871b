package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MyTeamAccessScreenErrorItem(
    private val language: String,
    private val error: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The stored message and the language go to teamAccessError, shown in the theme's error
        // colour.
        Text(teamAccessError(language, error), color = MaterialTheme.colorScheme.error)
    }
}
