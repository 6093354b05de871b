package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixAssignedEvent
import com.fenletix.android.data.FenletixMyEventTeamInvitation
import com.fenletix.android.data.FenletixRepository

@Composable
fun MyTeamAccessScreen(
    language: String,
    repository: FenletixRepository,
    onScanner: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val invitations = remember { mutableStateOf<List<FenletixMyEventTeamInvitation>>(emptyList()) }
    val assignments = remember { mutableStateOf<List<FenletixAssignedEvent>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val actionError = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }

    // The Unit key runs the first load once each time the screen enters composition. A change of
    // language or repository does not refetch.
    LaunchedEffect(Unit) {
        reload(loading, repository, invitations, assignments, error)
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { TeamAccessHeader(language) }
        if (loading.value) item { TeamAccessLoadingIndicator() }
        error.value?.let { item { TeamAccessErrorCard(language, it) } }

        if (invitations.value.isNotEmpty()) {
            item { InvitationsSectionTitle(language) }
        }
        // LazyColumn rejects duplicate keys, so invitationId must be unique within the list.
        items(invitations.value, key = { it.invitationId }) { invitation ->
            InvitationCard(
                language = language,
                invitation = invitation,
                scope = scope,
                repository = repository,
                actionError = actionError,
                invitations = invitations,
                assignments = assignments,
                loading = loading,
                error = error,
            )
        }

        item { AssignmentsSectionTitle(language) }
        // This is hidden while loading so the initially empty list does not show as having no
        // assignments.
        if (!loading.value && assignments.value.isEmpty()) {
            item { NoAssignmentsNotice(language) }
        }
        // membershipId must likewise be unique within the list.
        items(assignments.value, key = { it.membershipId }) { assignment ->
            AssignmentCard(language, assignment, onScanner)
        }
        item { TeamAccessTipsNote() }
    }
}

/**
 * Any message containing "AUTH", in any case, gets the sign-in prompt. Every other message gets
 * the generic load text.
 */
private fun teamAccessError(language: String, raw: String): String {
    if (raw.contains("AUTH", ignoreCase = true)) {
        return mwText(
            language,
            fr = "Reconnecte-toi puis réessaie.",
            en = "Sign in again and retry.",
            ln = "Kota lisusu mpe meka lisusu.",
        )
    }
    return mwText(
        language,
        fr = "Impossible de charger tes accès équipe.",
        en = "Unable to load your team access.",
        ln = "Tokoki te kofungola ba accès équipe na yo.",
    )
}

private suspend fun reload(
    loading: MutableState<Boolean>,
    repository: FenletixRepository,
    invitations: MutableState<List<FenletixMyEventTeamInvitation>>,
    assignments: MutableState<List<FenletixAssignedEvent>>,
    error: MutableState<String?>,
) {
    loading.value = true
    // Both fetches share one runCatching. If the assignments call throws after the invitations
    // call succeeded, the new invitations show beside the previous assignments and error takes the
    // exception message. A null message shows no error card.
    runCatching {
        invitations.value = repository.myEventTeamInvitations()
        assignments.value = repository.myAssignedEvents()
    }.onSuccess { error.value = null }
        .onFailure { error.value = it.message }
    // This runs after success and failure alike, so the loading indicator is cleared even after a
    // failed load.
    loading.value = false
}
