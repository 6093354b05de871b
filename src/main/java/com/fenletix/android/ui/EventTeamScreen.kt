/*
 * Shows and edits the team of one event: its active members, its pending invitations, and a dialog
 * to invite someone by email. EventTeamScreen owns all list, loading and error state as
 * MutableState holders, and hands those same holders to reload and to the revoke actions. reload
 * fills the members and then the invitations from the repository, and the screen filters both
 * lists by status before showing them. An invite goes from InviteTeamDialog's callback into a
 * coroutine that calls the repository. On success it opens a confirmation dialog and reloads; on
 * failure it maps the error through readableTeamError. Each user-facing text is passed to mwText
 * as a French, an English and a third-language string.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Icon
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixEventTeamInvitation
import com.fenletix.android.data.FenletixEventTeamMember
import com.fenletix.android.data.FenletixRepository
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Entry composable for one event. Its state is remembered per composition, so it survives
 * recomposition but not leaving the screen. The list, the invite dialog and the success dialog all
 * read the same holders declared below.
 */
@Composable
fun EventTeamScreen(
    language: String,
    repository: FenletixRepository,
    event: FenletixEvent,
) {
    // Coroutines launched here are tied to this composition. They are cancelled when the screen
    // leaves it, and that includes an invite request or reload still running.
    val scope = rememberCoroutineScope()
    // Each list, flag and error is kept as a State holder plus a delegated read. The holder is
    // what gets passed to reload and to the actions, so their writes reach this screen.
    val membersState = remember { mutableStateOf<List<FenletixEventTeamMember>>(emptyList()) }
    val members by membersState
    val invitesState = remember { mutableStateOf<List<FenletixEventTeamInvitation>>(emptyList()) }
    val invites by invitesState
    // Starts true, so the progress bar shows and the empty-team text stays hidden until the first
    // reload finishes.
    val loadingState = remember { mutableStateOf(true) }
    val loading by loadingState
    val showInviteState = remember { mutableStateOf(false) }
    var showInvite by showInviteState
    var submitting by remember { mutableStateOf(false) }
    val inviteErrorState = remember { mutableStateOf<String?>(null) }
    var inviteError by inviteErrorState
    var successMessage by remember { mutableStateOf<String?>(null) }
    val pageErrorState = remember { mutableStateOf<String?>(null) }
    val pageError by pageErrorState

    // Runs reload on first composition and again whenever the event id changes. A reload still
    // running for the previous id is cancelled first.
    LaunchedEffect(event.id) {
        reload(loadingState, repository, event, membersState, invitesState, pageErrorState, language)
    }

    // Only members whose status equals "active" exactly are listed and passed to the summary. Any
    // other status, including a different letter case, is left out.
    val activeMembers = members.filter { it.status == "active" }
    val pendingInvites = invites.filter { it.status == "pending" }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        item { EventTeamSummaryItem(language, event, activeMembers, pendingInvites, inviteErrorState, showInviteState)(this) }
        if (loading) {
            item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        }
        pageError?.let { error ->
            item { EventTeamErrorItem(error)(this) }
        }
        item { ActiveTeamTitleItem(language)(this) }
        // Shown only after loading ends. After a failed reload with no members, this text appears
        // together with the error item.
        if (!loading && activeMembers.isEmpty()) {
            item { NoActiveMembersItem(language)(this) }
        }
        // Rows are keyed by membershipId, so each card keeps its identity across reloads.
        // LazyColumn requires unique keys, so two members sharing an id would fail.
        items(activeMembers, key = { it.membershipId }) { member ->
            TeamMemberCard(
                language = language,
                member = member,
                onRevoke = RevokeTeamMemberAction(scope, repository, member, language, pageErrorState, loadingState, event, membersState, invitesState),
            )
        }
        // The pending section title appears only when at least one invitation has status
        // "pending".
        if (pendingInvites.isNotEmpty()) {
            item { with(EventTeamScreenPendingTitle(language)) { invoke() } }
        }
        items(pendingInvites, key = { it.invitationId }) { invite ->
            InvitationRow(
                language = language,
                invite = invite,
                onCancel = RevokeInvitationAction(scope, repository, invite, language, pageErrorState, loadingState, event, membersState, invitesState),
            )
        }
    }

    // The dialog exists only while showInvite is true. Closing it removes it from composition, so
    // its email, role and scan fields reset the next time it opens.
    if (showInvite) {
        InviteTeamDialog(
            language = language,
            eventTitle = event.title,
            submitting = submitting,
            errorMessage = inviteError,
            onDismiss = {
                if (!submitting) {
                    // Dismissal is ignored while a request is in flight. Clearing the error means
                    // a reopened dialog does not show the last failure.
                    showInvite = false
                    inviteError = null
                }
            },
            onInvite = { email, role, canScan ->
                scope.launch {
                    // Set before the call, so the dialog disables its fields and buttons for the
                    // whole request.
                    submitting = true
                    inviteError = null
                    runCatching {
                        repository.inviteEventTeamMember(event.id, email, role, canScan)
                    }.onSuccess { result ->
                        successMessage = if (result.autoAccepted) {
                            mwText(
                                language,
                                "Ce professionnel avait déjà un compte. Il a été ajouté directement à l’équipe et recevra une notification.",
                                "This professional already had an account. They have been added directly to the team and will receive a notification.",
                                "Moto yango azalaki na compte. Abakisi ye wana kati kati na \u00e9quipe mpe notification ekokisama.",
                            )
                        } else {
                            mwText(
                                language,
                                "Invitation email envoyée avec succès.",
                                "Email invitation sent successfully.",
                                "Invitation email etindami malamu.",
                            )
                        }
                        showInvite = false
                        // reload is awaited inside this coroutine, so submitting stays true until
                        // the refreshed lists arrive. A dialog reopened before then starts
                        // disabled.
                        reload(loadingState, repository, event, membersState, invitesState, pageErrorState, language)
                    }.onFailure { throwable ->
                        inviteError = readableTeamError(language, throwable)
                    }
                    // Reached after both outcomes. On failure the dialog stays open and shows the
                    // mapped error under the email field.
                    submitting = false
                }
            },
        )
    }

    // Opened by a successful invite once the invite dialog has closed. Confirming or dismissing
    // clears the message, which hides the dialog.
    successMessage?.let { message ->
        AlertDialog(
            onDismissRequest = { successMessage = null },
            confirmButton = {
                TextButton(onClick = { successMessage = null }) {
                    Text("OK")
                }
            },
            title = { Text(mwText(language, "Invitation envoyée", "Invitation sent", "Invitation etindami")) },
            text = { Text(message) },
        )
    }

}

/**
 * Loads the event's members, then its invitations. Members are assigned before invitations are
 * fetched, so if the second call fails the member list is already fresh while invitations keep
 * their old value and the error is set. Loading is cleared on both outcomes because runCatching
 * absorbs the failure.
 */
internal suspend fun reload(
    loading: MutableState<Boolean>,
    repository: FenletixRepository,
    event: FenletixEvent,
    members: MutableState<List<FenletixEventTeamMember>>,
    invites: MutableState<List<FenletixEventTeamInvitation>>,
    error: MutableState<String?>,
    language: String,
) {
    loading.value = true
    // Example: eventTeam succeeds and eventTeamInvitations throws "JWT expired". Members then hold
    // the new list, invites keep the old one, and the error holds the session-expired text.
    runCatching {
        members.value = repository.eventTeam(event.id)
        invites.value = repository.eventTeamInvitations(event.id)
    }.onSuccess {
        // A successful load clears any earlier error, including one left by a previous failed
        // reload.
        error.value = null
    }.onFailure { throwable ->
        error.value = readableTeamError(language, throwable)
    }
    loading.value = false
}

/**
 * Maps a failure to user text by checking its lowercased message for substrings, in order, with
 * the first match winning. An unmatched message is returned as it is. A null or empty message gets
 * the generic send-failure text.
 */
internal fun readableTeamError(language: String, throwable: Throwable): String {
    val message = throwable.message.orEmpty()
    // Locale.ROOT keeps lowercasing independent of the device locale, so the English patterns
    // match the same way on every device.
    val normalized = message.lowercase(Locale.ROOT)
    return when {
        normalized.contains("event organizer cannot invite themselves") -> mwText(
            language,
            "Tu ne peux pas t’inviter toi-même dans ton équipe.",
            "You cannot invite yourself to your own team.",
            "Okoki komibengisa yo moko na équipe na yo te.",
        )
        normalized.contains("already an active member") -> mwText(
            language,
            "Cette personne fait déjà partie de l’équipe active de cet événement.",
            "This person is already an active member of this event team.",
            "Moto oyo azali déjà membre actif ya équipe ya événement oyo.",
        )
        normalized.contains("pending invitation already exists") -> mwText(
            language,
            "Une invitation en attente existe déjà pour cette adresse email.",
            "A pending invitation already exists for this email address.",
            "Invitation moko oyo ezali kozela ezali déjà mpo na email oyo.",
        )
        normalized.contains("only the event organizer") -> mwText(
            language,
            "Seul l’organisateur propriétaire de cet événement peut envoyer cette invitation.",
            "Only the owner of this event can send this invitation.",
            "Kaka propriétaire ya événement oyo akoki kotinda invitation oyo.",
        )
        normalized.contains("invalid email") ||
            normalized.contains("email is required") -> mwText(
            language,
            "Entre une adresse email valide.",
            "Enter a valid email address.",
            "Koma email ya malamu.",
        )
        // Example: "JWT expired" lowercases to "jwt expired", which contains "jwt", so the user is
        // told to sign in again.
        normalized.contains("authentication required") ||
            normalized.contains("jwt") -> mwText(
            language,
            "Ta session n’est plus valide. Reconnecte-toi puis réessaie.",
            "Your session is no longer valid. Sign in again and retry.",
            "Session na yo esili. Kota lisusu mpe meka lisusu.",
        )
        else -> message.ifBlank {
            // A non-blank message is returned in its original case, not lowercased. This fallback
            // text applies only to null, empty or whitespace-only messages.
            mwText(
                language,
                "Impossible d’envoyer l’invitation pour le moment.",
                "Unable to send the invitation right now.",
                "Tokoki kotinda invitation sikoyo te.",
            )
        }
    }
}

/**
 * A tile with a large number above a one-line caption. It uses the same translucent surface colour
 * as the member and invitation cards.
 */
@Composable
internal fun TeamMetric(
    modifier: Modifier,
    value: Int,
    title: String,
) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
    ) {
        Column(Modifier.padding(13.dp)) {
            Text(value.toString(), fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text(
                title,
                fontSize = 10.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
        }
    }
}

/**
 * One active member: an avatar with an initial, the name with a role line, and a revoke button.
 * The button calls onRevoke directly, with no confirmation step.
 */
@Composable
private fun TeamMemberCard(
    language: String,
    member: FenletixEventTeamMember,
    onRevoke: () -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(18.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(15.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Surface(
                modifier = Modifier.size(46.dp),
                shape = CircleShape,
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
            ) {
                TeamMemberInitial(member)
            }
            Spacer(Modifier.width(12.dp))
            // weight(1f) lets the text take the remaining width, which keeps the revoke button at
            // the end of the row.
            Column(Modifier.weight(1f)) {
                // Falls back from displayName to username to a translated label. Only null falls
                // through, so an empty displayName shows as blank.
                Text(member.displayName ?: member.username ?: mwText(language, "Membre", "Member", "Membre"), fontWeight = FontWeight.Bold)
                // The role is shown as stored, with a Scanner suffix only when the member may scan
                // tickets.
                Text(
                    text = member.role + if (member.canScanTickets) " • Scanner" else "",
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            IconButton(onClick = onRevoke) {
                RevokeIcon()
            }
        }
    }
}

/**
 * Collects an email, a role of "scanner" or "manager", and a scan flag, then hands them to
 * onInvite. It keeps no request state of its own; submitting and errorMessage come from the
 * caller.
 */
@Composable
private fun InviteTeamDialog(
    language: String,
    eventTitle: String,
    submitting: Boolean,
    errorMessage: String?,
    onDismiss: () -> Unit,
    onInvite: (email: String, role: String, canScan: Boolean) -> Unit,
) {
    var email by remember { mutableStateOf("") }
    // The defaults match the scanner role, with scanning switched on.
    var role by remember { mutableStateOf("scanner") }
    var scan by remember { mutableStateOf(true) }

    // Invite is enabled only for a non-blank email while no request is running. The email is
    // passed on untrimmed.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                enabled = email.isNotBlank() && !submitting,
                onClick = {
                    onInvite(email, role, scan)
                },
            ) {
                InviteButtonText(submitting, language)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !submitting) {
                with(EventTeamScreenCancelLabel(language)) { invoke() }
            }
        },
        title = { Text(mwText(language, "Inviter dans l’équipe", "Invite to team", "Bengisa na équipe")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(eventTitle, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // The caller's error message is shown as supporting text under this field and puts
                // the field in its error state.
                OutlinedTextField(
                    value = email,
                    onValueChange = { email = it },
                    label = { Text("Email") },
                    singleLine = true,
                    enabled = !submitting,
                    isError = errorMessage != null,
                    supportingText = errorMessage?.let { message -> { Text(message) } },
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Choosing scanner also turns scanning back on, while choosing manager leaves
                    // the switch as it was. The switch can still turn scanning off for either
                    // role.
                    RadioButton(
                        selected = role == "scanner",
                        onClick = {
                            role = "scanner"
                            scan = true
                        },
                        enabled = !submitting,
                    )
                    Text("Scanner")
                    Spacer(Modifier.width(14.dp))
                    RadioButton(
                        selected = role == "manager",
                        onClick = { role = "manager" },
                        enabled = !submitting,
                    )
                    Text("Manager")
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Switch(
                        checked = scan,
                        onCheckedChange = { scan = it },
                        enabled = !submitting,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(mwText(language, "Autoriser le scan des billets", "Allow ticket scanning", "Pesa accès ya scanner"), fontSize = 13.sp)
                }
                // Shown for the whole request, alongside the disabled controls.
                if (submitting) {
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
            }
        },
    )
}

/** The first letter of the member's name, in the middle of the avatar. */
@Composable
private fun TeamMemberInitial(member: FenletixEventTeamMember) {
    // take(1) on an empty name gives an empty string, so the avatar is blank. Only when both name
    // fields are null does it show "?".
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(
            (member.displayName ?: member.username ?: "?").take(1).uppercase(Locale.ROOT),
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Tinted with the theme's error colour. Its content description is a fixed string and does not go
 * through mwText.
 */
@Composable
private fun RevokeIcon() = Icon(Icons.Default.PersonRemove, contentDescription = "Revoke", tint = MaterialTheme.colorScheme.error)

/**
 * Shows the sending label while a request runs, matching the button's disabled state.
 */
@Composable
private fun InviteButtonText(submitting: Boolean, language: String) =
    Text(if (submitting) mwText(language, "Envoi…", "Sending…", "Ezali kotinda…") else mwText(language, "Inviter", "Invite", "Bengisa"))

/** A pending invitation: the address, the role and scan right, the expiry, and its cancel button. */
@Composable
private fun InvitationRow(language: String, invite: FenletixEventTeamInvitation, onCancel: () -> Unit) {
    Surface(shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)) {
        Row(Modifier.fillMaxWidth().padding(15.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(invite.invitedEmail, fontWeight = FontWeight.Bold)
                // expiresAt is cut to its first ten characters, which leaves only the date for a
                // timestamp that starts with year-month-day. Shorter strings are shown whole.
                Text(
                    invite.role + (if (invite.canScanTickets) " • Scanner" else "") + " · " +
                        mwText(language, "expire le ", "expires ", "esilaka ") + invite.expiresAt.take(10),
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // Calls onCancel at once, with no confirmation step.
            TextButton(onClick = onCancel) { with(EventTeamScreenCancelLabel(language)) { invoke() } }
        }
    }
}
