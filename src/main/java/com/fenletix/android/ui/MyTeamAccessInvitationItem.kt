/*
 * Renders each pending team invitation as a tinted, rounded card with accept and decline buttons.
 * The item is built with the invitation list, a coroutine scope, the repository and five shared
 * MutableState holders: busy id, error, loading, invitations and assignments. invoke passes all of
 * them to the card content, which hands them to AcceptInvitationAction and DeclineInvitationAction
 * to use as click handlers. Every card reads the same state objects, so busyId marks the
 * invitation currently being answered across the whole list.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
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
    private val busyId: MutableState<String?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val invitations: MutableState<List<FenletixMyEventTeamInvitation>>,
    private val assignments: MutableState<List<FenletixAssignedEvent>>,
    private val language: String,
) {
    /**
     * The scope parameter is never read, and index must lie within items or the lookup throws.
     */
    @Composable
    internal operator fun invoke(scope: LazyItemScope, index: Int) {
        val invitation = items[index]
        Surface(
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
        ) {
            InvitationCardContent(invitation, coroutineScope, repository, busyId, error, loading, invitations, assignments, language)
        }
    }
}

/** The invitation: event, role and scan right, expiry, and accept and decline while it is not being answered. */
@Composable
private fun InvitationCardContent(
    invitation: FenletixMyEventTeamInvitation,
    scope: CoroutineScope,
    repository: FenletixRepository,
    busyId: MutableState<String?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    invitations: MutableState<List<FenletixMyEventTeamInvitation>>,
    assignments: MutableState<List<FenletixAssignedEvent>>,
    language: String,
) {
    // Only the card whose invitationId equals the shared busyId has its two buttons disabled, so
    // other invitations stay clickable while one is being answered.
    val busy = busyId.value == invitation.invitationId
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(invitation.eventTitle, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        // Unlike the assigned-event card, expiresAt is read with no null check and the " · "
        // separator is always added. take(10) keeps at most its first ten characters.
        Text(
            invitation.role + (if (invitation.canScanTickets) " • Scanner" else "") + " · " +
                mwText(language, "expire le ", "expires ", "esilaka ") + invitation.expiresAt.take(10),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // The action objects are rebuilt on each recomposition with the current invitation and
            // the shared state. They are passed as click handlers and are not run here.
            Button(
                onClick = AcceptInvitationAction(scope, busyId, invitation, repository, loading, invitations, assignments, error),
                enabled = !busy,
                modifier = Modifier.weight(1f),
            ) { AcceptButtonLabel(language) }
            // The decline label is built from the language, then invoked with this RowScope as its
            // argument.
            OutlinedButton(
                onClick = DeclineInvitationAction(scope, invitation, busyId, repository, error, loading, invitations, assignments),
                enabled = !busy,
                modifier = Modifier.weight(1f),
            ) { MyTeamAccessScreenDeclineLabel(language)(this) }
        }
    }
}
