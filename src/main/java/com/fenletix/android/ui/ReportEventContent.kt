/*
 * Lays out a report control's label inside a row: a flag icon, a 6 dp gap, then normal-weight text
 * that mwText picks from three translations for the language argument.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText

@Composable
internal fun RowScope.ReportEventContent(language: String) {
    // The icon is decorative because the text beside it names the action.
    Icon(Icons.Filled.Flag, contentDescription = null)
    Spacer(Modifier.width(6.dp))
    Text(
        mwText(
            language,
            "Signaler cet événement",
            "Report this event",
            "Pesa lapolo mpo na événement oyo"
        )
    )
}
