/*
 * Shows a cancel label as Text in a row, its string picked by mwText from the stored language and
 * three variants.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.fenletix.android.core.mwText

internal class EventTeamScreenCancelLabel(private val language: String) {
    @Composable
    fun RowScope.invoke() {
        Text(mwText(language, "Annuler", "Cancel", "Annuler"))
    }
}
