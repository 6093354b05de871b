/*
 * Shows the event creation header as two Text items: a bold title and a muted subtitle. Each text
 * is passed to mwText with the language given at construction and its fr, en and ln variants.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText

internal class CreateEventHeaderItem(
    private val language: String,
) {
    // Header of the event creation list: title and subtitle.
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope) {
        
            // Size 34 sp and ExtraBold weight are set here instead of coming from the theme
            // typography.
            Text(text = mwText(language, fr = "Créer un événement", en = "Create an event", ln = "Sala événement"), fontSize = 34.sp, fontWeight = FontWeight.ExtraBold)
            // The subtitle keeps the default text style and takes only its onSurfaceVariant colour
            // from the theme.
            Text(text = mwText(language, fr = "Transforme ton idée en une expérience à découvrir.", en = "Turn your idea into an experience worth discovering.", ln = "Bongola likanisi na yo na expérience oyo bato bakoki koya komona."), color = MaterialTheme.colorScheme.onSurfaceVariant)
        
    }
}
