/*
 * Turns the revoke button of one team member into a no-argument function. Each call launches a
 * coroutine whose block is a separate suspend-function object carrying the same repository,
 * member, language, states and event. That block hands all of them to revokeMember, which does the
 * work.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixEventTeamInvitation
import com.fenletix.android.data.FenletixEventTeamMember
import com.fenletix.android.data.FenletixRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RevokeTeamMemberAction(
    private val scope: CoroutineScope,
    private val repository: FenletixRepository,
    private val member: FenletixEventTeamMember,
    private val language: String,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val event: FenletixEvent,
    private val members: MutableState<List<FenletixEventTeamMember>>,
    private val invites: MutableState<List<FenletixEventTeamInvitation>>,
) : () -> Unit {
    override fun invoke() {
        // RevokeTeamMemberCoroutine implements suspend (CoroutineScope) -> Unit, the type launch
        // expects for its block, so it can be passed in place of a lambda.
        scope.launch(block = RevokeTeamMemberCoroutine(repository, member, language, error, loading, event, members, invites))
    }
}

/** The coroutine of a member's revoke button: revokes the member, then reloads the team. */
private class RevokeTeamMemberCoroutine(
    private val repository: FenletixRepository,
    private val member: FenletixEventTeamMember,
    private val language: String,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val event: FenletixEvent,
    private val members: MutableState<List<FenletixEventTeamMember>>,
    private val invites: MutableState<List<FenletixEventTeamInvitation>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // No exception is caught here, unlike the invitation action; any error handling must
        // happen inside revokeMember.
        revokeMember(repository, member, language, error, loading, event, members, invites)
    }
}
