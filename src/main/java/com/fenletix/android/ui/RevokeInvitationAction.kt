/*
 * Turns the revoke button of one pending invitation into a no-argument function. Each call
 * launches a coroutine in the given scope that revokes the invitation by its id, writes a readable
 * message to the shared error state on failure, and then reloads members and invitations through
 * reload.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixEventTeamInvitation
import com.fenletix.android.data.FenletixEventTeamMember
import com.fenletix.android.data.FenletixRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RevokeInvitationAction(
    private val scope: CoroutineScope,
    private val repository: FenletixRepository,
    private val invitation: FenletixEventTeamInvitation,
    private val language: String,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val event: FenletixEvent,
    private val members: MutableState<List<FenletixEventTeamMember>>,
    private val invites: MutableState<List<FenletixEventTeamInvitation>>,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // runCatching keeps a failed revocation from ending the coroutine, so the reload below
            // still runs.
            runCatching { repository.revokeEventTeamInvitation(invitation.invitationId) }
                .onFailure { error.value = readableTeamError(language, it) }
            // The lists are refreshed whether or not the revocation succeeded.
            reload(loading, repository, event, members, invites, error, language)
        }
    }
}
