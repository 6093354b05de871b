package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.fenletix.android.data.FenletixAssignedEvent
import com.fenletix.android.data.FenletixMyEventTeamInvitation
import com.fenletix.android.data.FenletixRepository

import kotlinx.coroutines.CoroutineScope

/** Lazy list row that shows one pending team invitation inside a rounded card. */
internal class MyTeamAccessInvitationItem(
    private val items: List<FenletixMyEventTeamInvitation>,
    private val coroutineScope: CoroutineScope,
    private val repository: FenletixRepository,
    private val busyId: MutableState<Int?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val invitations: MutableState<List<FenletixMyEventTeamInvitation>>,
    private val assignments: MutableState<List<FenletixAssignedEvent>>,
    private val language: String,
) {
    @Composable
    internal operator fun invoke(scope: LazyItemScope, index: Int) {
        // index comes from the lazy list and must be below items.size, so items must be the same
        // list the row count was taken from.
        val invitation = items[index]
        Surface(
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
        ) {
            // The shared states are passed on as they are; this row writes none of them itself.
            InvitationCardContent(invitation, coroutineScope, repository, busyId, error, loading, invitations, assignments, language)
        }
    }
}
