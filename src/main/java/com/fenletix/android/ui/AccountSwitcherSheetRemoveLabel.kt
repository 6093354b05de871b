/*
 * Builds the RowScope label for a remove-account button. mwText supplies the text for the given
 * language, and it is drawn in the theme's error color.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.fenletix.android.core.mwText

internal fun accountSwitcherSheetRemoveLabel(language: String): @Composable RowScope.() -> Unit = {
    Text(
        text = mwText(
            language = language,
            fr = "Retirer le compte",
            en = "Remove account",
            ln = "Longola compte",
        ),
        color = MaterialTheme.colorScheme.error,
    )
}
