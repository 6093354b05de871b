/*
 * Renders the detail sheet for one ticket and starts the suspend actions that refresh it, read its
 * security status, bind it to this phone and issue an entry token. The composable reads and writes
 * state holders passed in by the enclosing sheet, and each button launches a coroutine on the
 * given scope that reports back only through setter lambdas wrapping those holders. Each action
 * sets busy to true before its work and to false after it, and a failure lands in the shared error
 * holder as the exception's message. Admission controls and the transfer button appear only while
 * the ticket's status is "valid".
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixSecureEntryToken
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.FenletixTicketSecurityStatus
import com.fenletix.android.data.TicketRepository
import com.fenletix.android.data.TicketSecurityRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The ticket is only read here. A refreshed copy leaves through onTicketUpdated, and every other
 * change is written straight into the matching holder.
 */
@Composable
internal fun TicketDetailSheetContent(
    language: String,
    event: FenletixEvent?,
    activity: FragmentActivity?,
    repository: TicketRepository,
    secureRepository: TicketSecurityRepository,
    ticketState: MutableState<FenletixTicket>,
    onTicketUpdated: (FenletixTicket) -> Unit,
    scope: CoroutineScope,
    busyState: MutableState<Boolean>,
    statusState: MutableState<FenletixTicketSecurityStatus?>,
    localKeyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    tokenState: MutableState<FenletixSecureEntryToken?>,
    tickState: MutableIntState,
    captureErrorState: MutableState<String?>,
    selfieCaptureOpenState: MutableState<Boolean>,
    transferOpenState: MutableState<Boolean>,
) {
    // State holders and the coroutine scope belong to the enclosing sheet.
    val ticket by ticketState
    // Delegating with var makes each assignment inside a lambda below write through to its holder,
    // so the sheet recomposes with the new value.
    var busy by busyState
    var status by statusState
    var localKey by localKeyState
    var error by errorState
    var token by tokenState
    // The countdown is only read here and passed to SecureAdmission. This code never changes it.
    val tick by tickState
    var captureError by captureErrorState
    var selfieCaptureOpen by selfieCaptureOpenState
    var transferOpen by transferOpenState

    // A null status, meaning not loaded yet or a failed read, counts as not enrolled, so the
    // transfer button stays enabled until a status says otherwise.
    val selfieEnrolled = status?.selfieEnrolled == true
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp)
            .padding(bottom = 36.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer) {
                TicketIcon(modifier = Modifier.padding(10.dp), tint = MaterialTheme.colorScheme.onPrimaryContainer)
            }
            Spacer(Modifier.width(12.dp))
            // The weight gives the title column all the leftover width, which keeps the refresh
            // button at the row's end.
            Column(Modifier.weight(1f)) {
                Text(mwText(language, "Mon billet", "My ticket", "Tike na ngai"), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Text("#${ticket.shortIdentifier}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontFamily = FontFamily.Monospace)
            }
            IconButton(onClick = {
                scope.launch {
                    // The lambdas follow refreshTicket's parameter order: busy, then status, local
                    // key and error.
                    refreshTicket(repository, ticket, onTicketUpdated, { busy = it }, secureRepository, { status = it }, { localKey = it }, { error = it })
                }
            }) {
                RefreshIcon(language, tint = MaterialTheme.colorScheme.onSurface)
            }
        }

        ElevatedCard(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(26.dp),
        ) {
            TicketCardContent(language, event, ticket)
        }

        // The string comparison is exact, so any other status shows only the ticket card and the
        // closing note.
        if (ticket.status == "valid") {
            // onRetry only rereads status and the key flag. onSelfie clears the last capture error
            // before opening the capture, so an old message is not shown over a new attempt.
            SecureAdmission(
                language = language,
                security = status,
                localKeyPresent = localKey,
                token = token,
                countdown = tick,
                busy = busy,
                error = error,
                onRetry = {
                    scope.launch {
                        ensureLocalKey(ticket, { busy = it }, secureRepository, { status = it }, { localKey = it }, { error = it })
                    }
                },
                onSelfie = {
                    captureError = null
                    selfieCaptureOpen = true
                },
                onBind = {
                    scope.launch {
                        bindTicketToDevice(activity, { busy = it }, secureRepository, language, ticket, { status = it }, { localKey = it }, { error = it })
                    }
                },
                onGenerate = {
                    scope.launch {
                        issueEntryToken(activity, { busy = it }, secureRepository, language, ticket, { token = it }, { error = it })
                    }
                },
            )
        }

        // This card appears only after a status read has succeeded at least once, because status
        // stays null until then.
        status?.let { currentStatus ->
            ElevatedCard(Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp)) {
                SecurityStatusContent(language, currentStatus, localKey)
            }
        }

        if (ticket.status == "valid") {
            // When selfieEnrolled is true the button is disabled and relabelled, and the click
            // handler checks the same flag again before opening the transfer.
            OutlinedButton(
                onClick = { if (!selfieEnrolled) transferOpen = true },
                modifier = Modifier.fillMaxWidth(),
                enabled = !selfieEnrolled,
            ) {
                BadgePlusIcon(tint = LocalContentColor.current)
                Spacer(Modifier.width(8.dp))
                Text(
                    if (selfieEnrolled) {
                        mwText(language, "Transfert impossible apres verification", "Transfer unavailable after verification", "Transfert eyebani mpo verification asili")
                    } else {
                        mwText(language, "Transferer", "Transfer", "Transfere")
                    },
                )
            }
            // The explanation appears only with the disabled label, so a user never sees a greyed
            // button without a reason.
            if (selfieEnrolled) {
                Text(
                    mwText(
                        language,
                        "Le transfert est d\u00e9sactiv\u00e9 parce que ton identit\u00e9 a d\u00e9j\u00e0 \u00e9t\u00e9 v\u00e9rifi\u00e9e par Fenletix.",
                        "Transfer is disabled because your identity has already been verified by Fenletix.",
                        "Transfert ekangami mpo Fenletix esili kotala identit\u00e9 na yo.",
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // The note sits outside both status checks, so every ticket shows it.
        Text(
            mwText(
                language,
                "Fenletix v\u00e9rifie ton billet au moment du scan \u00e0 l\u2019entr\u00e9e.",
                "Fenletix verifies your ticket when it is scanned at the entrance.",
                "Fenletix etalaka tike na yo tango ba scan yango na ekotelo.",
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * Both decorative icons pass a null description because text beside them already names the action.
 * The refresh icon is a button's only content, so it carries a localized label.
 */
@Composable
private fun TicketIcon(modifier: Modifier, tint: Color) = Icon(Icons.Filled.ConfirmationNumber, contentDescription = null, modifier = modifier, tint = tint)

@Composable
private fun RefreshIcon(language: String, tint: Color) =
    Icon(Icons.Filled.Refresh, mwText(language, "Actualiser", "Refresh", "Zongisa sika"), tint = tint)

@Composable
private fun BadgePlusIcon(tint: Color) = Icon(Icons.Filled.PersonAdd, contentDescription = null, tint = tint)

/** Reads the ticket again, and its security while it is valid; a ticket no longer held is an error. */
private suspend fun refreshTicket(
    repository: TicketRepository,
    ticket: FenletixTicket,
    onTicketUpdated: (FenletixTicket) -> Unit,
    setBusy: (Boolean) -> Unit,
    secureRepository: TicketSecurityRepository,
    setStatus: (FenletixTicketSecurityStatus) -> Unit,
    setLocalKey: (Boolean) -> Unit,
    setError: (String?) -> Unit,
) {
    setBusy(true)
    runCatching {
        // A missing ticket becomes an exception whose message is TICKET_NOT_FOUND. runCatching
        // catches it, so the error holder receives that code instead of the call throwing.
        val updated = repository.ticket(ticket.id) ?: error("TICKET_NOT_FOUND")
        // The caller learns of the new copy before the security read starts, so the card updates
        // even if that read fails.
        onTicketUpdated(updated)
        // ensureLocalKey handles its own failures and sets busy to false on its way out. Busy
        // therefore drops before the final setBusy(false) below, and this block's onFailure sees
        // only failures from the ticket read or the update callback.
        if (updated.status == "valid") ensureLocalKey(updated, setBusy, secureRepository, setStatus, setLocalKey, setError)
    }.onFailure { setError(it.message) }
    setBusy(false)
}

/** Reads the ticket's security, and whether this phone holds its key. */
internal suspend fun ensureLocalKey(
    ticket: FenletixTicket,
    setBusy: (Boolean) -> Unit,
    secureRepository: TicketSecurityRepository,
    setStatus: (FenletixTicketSecurityStatus) -> Unit,
    setLocalKey: (Boolean) -> Unit,
    setError: (String?) -> Unit,
) {
    setBusy(true)
    runCatching {
        // Only the status call sits inside runCatching. The key check below runs only after it
        // succeeds.
        secureRepository.status(ticket.id)
    }.onSuccess {
        // On failure neither status nor the key flag is touched, so the card keeps showing the
        // last values it read.
        setStatus(it)
        setLocalKey(secureRepository.hasLocalSecurityKey(ticket.id))
        // A successful read clears any earlier error, including one left by binding or token
        // generation.
        setError(null)
    }.onFailure { setError(it.message) }
    setBusy(false)
}

/**
 * Binds the ticket to this phone once its selfie is enrolled: the phone's secure verification, a
 * key of its own, and the server's record of it. Without an activity there is no prompt to show.
 * The error kept is the code, which the card words.
 */
private suspend fun bindTicketToDevice(
    activity: FragmentActivity?,
    setBusy: (Boolean) -> Unit,
    secureRepository: TicketSecurityRepository,
    language: String,
    ticket: FenletixTicket,
    setStatus: (FenletixTicketSecurityStatus) -> Unit,
    setLocalKey: (Boolean) -> Unit,
    setError: (String?) -> Unit,
) {
    // Busy covers the whole authentication prompt so the card shows a spinner instead of its
    // buttons.
    setBusy(true)
    // A null activity makes checkNotNull throw with the message BIOMETRY_UNAVAILABLE. That message
    // becomes the stored error code, the same way the repository's failures do.
    runCatching { secureRepository.bindCurrentDevice(checkNotNull(activity) { "BIOMETRY_UNAVAILABLE" }, ticket.id, language) }
        .onSuccess {
            setError(null)
            // Success only reloads status; deviceBound from the server decides the next step of
            // the card. ensureLocalKey also resets busy itself.
            ensureLocalKey(ticket, setBusy, secureRepository, setStatus, setLocalKey, setError)
        }
        .onFailure { setError(it.message.orEmpty()) }
    // On success ensureLocalKey has already reset busy, so this line matters mainly on the failure
    // path, where busy would otherwise stay on.
    setBusy(false)
}

/** Signs a request on this phone and gets the short-lived entry token its QR shows. */
private suspend fun issueEntryToken(
    activity: FragmentActivity?,
    setBusy: (Boolean) -> Unit,
    secureRepository: TicketSecurityRepository,
    language: String,
    ticket: FenletixTicket,
    setToken: (FenletixSecureEntryToken) -> Unit,
    setError: (String?) -> Unit,
) {
    setBusy(true)
    // As in binding, a missing activity is reported as BIOMETRY_UNAVAILABLE without calling the
    // repository.
    runCatching { secureRepository.generateEntryToken(checkNotNull(activity) { "BIOMETRY_UNAVAILABLE" }, ticket.id, language) }
        .onSuccess {
            setError(null)
            // The token is replaced only on success. After a failed attempt the previous token, if
            // any, stays in the holder while the error is shown.
            setToken(it)
        }
        .onFailure { setError(it.message.orEmpty()) }
    // Busy is cleared on both paths, because no other call here resets it.
    setBusy(false)
}
