/*
 * Shows a profile's bio under a small bold caption in the primary colour, stacked in a full-width
 * column with 8dp between the two texts.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText

internal class PublicProfileAboutItem(
    private val language: String,
    private val bio: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The caption is whatever mwText returns when called on the language string with these
            // three fixed variants.
            Text(
                text = language.mwText("\u00c0 PROPOS", "ABOUT", "NA MOKUSE"),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 9.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = 1.8.sp,
            )
            // The bio is shown as given with no maxLines, so long text wraps over as many lines as
            // it needs.
            Text(
                text = bio,
                fontSize = 16.sp,
                lineHeight = 23.sp,
            )
        }
    }
}
