/*
 * Renders the top of the payments list as one lazy-list item: a small letter-spaced label, a large
 * title and a muted subtitle saying payments are reviewed before tickets are generated.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenletix.android.core.mwText

internal class OrganizerPaymentsHeaderItem(
    private val language: String,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // This label is the same in every language, unlike the title and subtitle, which are
        // picked through mwText.
        Text(text = "TIKOZA", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
        Spacer(Modifier.height(8.dp))
        Text(text = mwText(language, "Paiements", "Payments", "Bafuti"), fontSize = 31.sp, fontWeight = FontWeight.Bold)
        Text(text = mwText(language, "Vérifie les paiements avant de générer les billets.", "Review payments before tickets are generated.", "Tala bafuti liboso batikɛ esalema."), color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
