package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText

internal class MyTeamAccessScreenHeaderItem(
    private val language: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The brand label is not localized, so it reads the same in every language.
        Text("FENLETIX", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
        // Each mwText call passes French, English, then a third variant, in that fixed order.
        Text(mwText(language, "Mes accès équipe", "My team access", "Ba accès équipe na ngai"), fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Text(mwText(language, "Retrouve les invitations reçues et les événements auxquels tu as accès.", "Review invitations and events you have access to.", "Tala ba invitation mpe ba événement oyo ozali na accès."), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
    }
}
