package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.fenletix.android.core.mwText

internal class MyTeamAccessScreenDeclineLabel(
    private val language: String,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Strings follow the same French, English, third-variant order as other mwText calls.
        Text(mwText(language, "Refuser", "Decline", "Boya"))
    }
}
