/*
 * Shows the pending-invitations heading, 20sp and bold, as a lazy list item, its text picked by
 * mwText from the language fixed at construction.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText

internal class EventTeamScreenPendingTitle(private val language: String) {
    @Composable
    fun LazyItemScope.invoke() {
        Text(
            text = mwText(language, "Invitations en attente", "Pending invitations", "Ba invitations ezali kozela"),
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
