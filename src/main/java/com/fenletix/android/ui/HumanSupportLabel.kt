/*
 * Fills a row with the human-support label: an icon, a 7dp gap, then text that mwText picks for
 * the given language from three strings.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.SupportAgent
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText

class HumanSupportLabel(private val language: String) {
    @Composable
    fun RowScope.Content() {
        // The icon has a null content description, so the text next to it is the only accessible
        // label.
        Icon(Icons.Default.SupportAgent, null)
        Spacer(Modifier.width(7.dp))
        Text(
            mwText(
                language,
                "Parler à une personne",
                "Talk to a person",
                "Solola na moto"
            )
        )
    }
}
