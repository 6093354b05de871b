/*
 * Builds a remove control's icon: DeleteOutline tinted onSurfaceVariant. Its content description
 * comes from mwText, so accessibility services announce the remove action in the given language.
 */
package com.fenletix.android.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.fenletix.android.core.mwText

internal fun accountSwitcherSheetRemoveIcon(language: String): @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.DeleteOutline,
        contentDescription = mwText(
            language = language,
            fr = "Retirer",
            en = "Remove",
            ln = "Longola",
        ),
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
