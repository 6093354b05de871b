package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixAssignedEvent
import com.fenletix.android.data.FenletixMyEventTeamInvitation
import com.fenletix.android.data.FenletixRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeclineInvitationAction(
    private val scope: CoroutineScope,
    private val invite: FenletixMyEventTeamInvitation,
    private val busyId: MutableState<String?>,
    private val repository: FenletixRepository,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val invitations: MutableState<List<FenletixMyEventTeamInvitation>>,
    private val assignments: MutableState<List<FenletixAssignedEvent>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Only one busy id is held, so starting another action replaces this one.
            busyId.value = invite.invitationId
            // A failure is kept as the error message, so the steps below still run.
            runCatching { repository.declineEventTeamInvitation(invite.invitationId) }.onFailure { error.value = it.message }
            // Cleared on both success and failure, before reloading.
            busyId.value = null
            // Refresh invitations and assignments after the decline attempt
            reload(loading, repository, invitations, assignments, error)
        }
    }
}
