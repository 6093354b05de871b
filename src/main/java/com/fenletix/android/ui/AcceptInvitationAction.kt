/*
 * Accepts one event-team invitation in a coroutine when invoked as a click handler: it marks the
 * invitation busy, calls the repository, stores any failure message, clears the busy marker and
 * then reloads invitations and assignments.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixAssignedEvent
import com.fenletix.android.data.FenletixMyEventTeamInvitation
import com.fenletix.android.data.FenletixRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AcceptInvitationAction(
    private val scope: CoroutineScope,
    private val busyId: MutableState<String?>,
    private val invite: FenletixMyEventTeamInvitation,
    private val repository: FenletixRepository,
    private val loading: MutableState<Boolean>,
    private val invitations: MutableState<List<FenletixMyEventTeamInvitation>>,
    private val assignments: MutableState<List<FenletixAssignedEvent>>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            busyId.value = invite.invitationId
            runCatching { repository.acceptEventTeamInvitation(invite.invitationId) }
                .onFailure { error.value = it.message }
            // runCatching keeps a failed accept from ending the coroutine, so the busy marker is
            // always cleared and the lists reload even after an error.
            busyId.value = null
            reload(loading, repository, invitations, assignments, error)
        }
    }
}
