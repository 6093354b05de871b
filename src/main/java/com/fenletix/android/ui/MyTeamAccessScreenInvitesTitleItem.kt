package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText

internal class MyTeamAccessScreenInvitesTitleItem(
    private val language: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Section heading above the invitation rows; strings keep the French, English,
        // third-variant order.
        Text(mwText(language, "Invitations reçues", "Received invitations", "Ba invitation oyo ozwi"), fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}
