/*
 * Shows the label of an add-media row: an image icon, an 8 dp gap, then a caption that mwText
 * picks from three strings using the language code. Because the class implements the composable
 * RowScope function type, an instance can be passed wherever row content is expected.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fenletix.android.core.mwText

internal class CreateEventAddMediaContent(
    private val language: String
) : @Composable (RowScope) -> Unit {

    @Composable
    override fun invoke(scope: RowScope) {
        // With a null contentDescription, accessibility services skip the icon, and the text that
        // follows carries the meaning.
        Icon(Icons.Default.Image, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(mwText(language, "Ajouter des médias", "Add media", "Bakisa ba média"))
    }
}
