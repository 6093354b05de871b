/*
 * Holds a suspend action that removes one member from an event team through the repository and
 * then refreshes the shared team state.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState

import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixEventTeamInvitation
import com.fenletix.android.data.FenletixEventTeamMember
import com.fenletix.android.data.FenletixRepository

// Revokes the member, reports any failure, then reloads the team either way.
internal suspend fun revokeMember(
    repository: FenletixRepository,
    member: FenletixEventTeamMember,
    language: String,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    event: FenletixEvent,
    members: MutableState<List<FenletixEventTeamMember>>,
    invites: MutableState<List<FenletixEventTeamInvitation>>
) {
    // Only the membershipId is sent; a thrown failure is caught here and turned into a message for
    // the language in error.
    runCatching { repository.revokeEventTeamMember(member.membershipId) }
        .onFailure { throwable -> error.value = readableTeamError(language, throwable) }
    // This runs only after the revoke attempt has returned or failed, so the reload reads the
    // result of that attempt.
    reload(loading, repository, event, members, invites, error, language)
}
