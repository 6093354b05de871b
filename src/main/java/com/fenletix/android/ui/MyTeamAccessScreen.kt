/*
 * Shows a scrolling screen of the user's pending event-team invitations and assigned events,
 * loaded from the repository. MyTeamAccessScreen holds five remembered states (both lists, a
 * loading flag, a busy id and an error text), starts reload once, and passes those states to the
 * list content builder. reload turns loading on, fetches both lists in order, and then sets or
 * clears the error. The list builder reads the same states on each recomposition, so rows, the
 * progress bar and the error row follow them. teamAccessError turns a raw error text into a
 * localized message.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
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
import kotlinx.coroutines.CoroutineScope

@Composable
fun MyTeamAccessScreen(
    language: String,
    repository: FenletixRepository,
    onScanner: () -> Unit,
) {
    // This scope is tied to this composable, so coroutines launched with it are cancelled when the
    // screen leaves composition.
    val scope = rememberCoroutineScope()
    val invitations = remember { mutableStateOf<List<FenletixMyEventTeamInvitation>>(emptyList()) }
    val assignments = remember { mutableStateOf<List<FenletixAssignedEvent>>(emptyList()) }
    // Starts true so the progress bar shows before the first reload ends, and the
    // empty-assignments notice stays hidden until then.
    val loading = remember { mutableStateOf(true) }
    val busyId = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }

    // The Unit key runs the load once each time the screen enters composition, and recompositions
    // do not fetch again.
    LaunchedEffect(Unit) {
        reload(loading, repository, invitations, assignments, error)
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        content = MyTeamAccessLazyListContent(language, busyId, error, loading, scope, repository, invitations, assignments, onScanner),
    )
}

/** The list: header, invitations addressed to me with accept and decline, then my assigned events. */
internal fun myTeamAccessLazyList(
    language: String,
    busyId: MutableState<String?>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    scope: CoroutineScope,
    repository: FenletixRepository,
    invitations: MutableState<List<FenletixMyEventTeamInvitation>>,
    assignments: MutableState<List<FenletixAssignedEvent>>,
    onScanner: () -> Unit,
    listScope: LazyListScope,
) = with(listScope) {
    // The header, progress bar and error row come before both sections, so a failure shows above
    // any stale rows.
    item { MyTeamAccessScreenHeaderItem(language)(this) }
    if (loading.value) item { TeamAccessLoadingIndicator() }
    error.value?.let { item { MyTeamAccessScreenErrorItem(language, it)(this) } }

    // The invitations title appears only when invitations exist, while the assignments title below
    // is always added.
    if (invitations.value.isNotEmpty()) {
        item { MyTeamAccessScreenInvitesTitleItem(language)(this) }
    }
    // The list is read into a local once, so the count, the key lambda and the row content all
    // index the same list.
    val invites = invitations.value
    items(
        invites.size,
        key = MyTeamAccessItemKey({ (it as FenletixMyEventTeamInvitation).invitationId }, invites)::invoke,
        contentType = MyTeamAccessItemContentType(::MyTeamAccessNullContentType, invites)::invoke,
    ) { MyTeamAccessInvitationItem(invites, scope, repository, busyId, error, loading, invitations, assignments, language)(this, it) }

    item { AssignmentsSectionTitle(language) }
    // The notice is skipped while loading, so an empty list during the first fetch is not shown as
    // having no events.
    if (!loading.value && assignments.value.isEmpty()) {
        item { NoAssignmentsNotice(language) }
    }
    val assigned = assignments.value
    items(
        assigned.size,
        key = MyTeamAccessItemKey({ (it as FenletixAssignedEvent).membershipId }, assigned)::invoke,
        contentType = MyTeamAccessItemContentType(::MyTeamAccessNullContentType, assigned)::invoke,
    ) { MyTeamAccessAssignedEventItem(assigned, onScanner, language)(this, it) }
    // A centred footer always ends the list, after the last assigned event.
    item { TeamAccessTipsNote() }
}

@Composable
private fun TeamAccessLoadingIndicator() = LinearProgressIndicator(Modifier.fillMaxWidth())

@Composable
private fun AssignmentsSectionTitle(language: String) =
    Text(mwText(language, "Événements assignés", "Assigned events", "Ba événement oyo bapesi yo"), fontSize = 20.sp, fontWeight = FontWeight.Bold)

@Composable
private fun NoAssignmentsNotice(language: String) = Text(
    mwText(language, "Aucun événement assigné pour le moment.", "No assigned event yet.", "Événement moko te bapesi yo naino."),
    color = MaterialTheme.colorScheme.onSurfaceVariant,
)

@Composable
private fun TeamAccessTipsNote() = Text(
    "Fenletix Team",
    modifier = Modifier.fillMaxWidth(),
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    fontSize = 11.sp,
    textAlign = TextAlign.Center,
)

/**
 * The match is a case-insensitive substring test, so "auth_expired" and "Unauthorized" both give
 * the sign-in message. Any other raw text, including "TEAM_ACCESS_LOAD_FAILED", gives the generic
 * load-failure text.
 */
internal fun teamAccessError(language: String, raw: String): String {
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

internal suspend fun reload(
    loading: MutableState<Boolean>,
    repository: FenletixRepository,
    invitations: MutableState<List<FenletixMyEventTeamInvitation>>,
    assignments: MutableState<List<FenletixAssignedEvent>>,
    error: MutableState<String?>,
) {
    // Set before either fetch, so the progress bar appears and the empty notice is hidden for the
    // whole load.
    loading.value = true
    // Both fetches share one runCatching. If the assignments call throws after the invitations
    // call succeeded, the new invitations show beside the previous assignments and error takes the
    // exception message, or a fixed code when it has none.
    runCatching {
        invitations.value = repository.myEventTeamInvitations()
        assignments.value = repository.myAssignedEvents()
    }.onSuccess { error.value = null }
        .onFailure { error.value = it.message ?: "TEAM_ACCESS_LOAD_FAILED" }
    // This still runs after a thrown error because runCatching captures the failure, so the
    // progress bar does not stay on after a failed load.
    loading.value = false
}
