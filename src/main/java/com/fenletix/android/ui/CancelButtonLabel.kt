/*
 * Composable button label that shows one of three fixed translations of the cancel text, chosen by
 * mwText from the language.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.fenletix.android.core.mwText

internal class CancelButtonLabel(
    private val language: String,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        Text(mwText(language, "Annuler", "Cancel", "Longola"))
    }
}
