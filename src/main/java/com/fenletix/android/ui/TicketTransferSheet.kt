/*
 * Shows a bottom sheet that looks up a recipient account by username, displays the match, and
 * after a confirmation dialog hands the ticket to that account through TicketTransferRepository.
 * All progress lives in remembered state: typing edits query and clears any match, Search fills
 * recipient, the transfer button only raises confirm, and confirming runs the transfer. Search and
 * transfer run in coroutines from the composition scope. Their failures are turned into a short
 * message by transferError and shown under the form. On success the caller is told through
 * onTransferred.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.FenletixTicketTransferRecipient
import com.fenletix.android.data.TicketTransferRepository
import kotlinx.coroutines.launch

/**
 * language is forwarded to every mwText call and to transferError. onTransferred is called only
 * after repository.transfer returns without throwing. onClose is wired only to the sheet's Cancel
 * button, so a completed transfer relies on the caller to close the sheet.
 */
@Composable
fun TicketTransferSheet(
    language: String,
    ticket: FenletixTicket,
    onTransferred: () -> Unit,
    onClose: () -> Unit
) {
    // remember keeps one repository across recompositions; without it every state change would
    // build a new instance.
    val repository = remember { TicketTransferRepository() }
    // Both click handlers launch into this scope, so searches and transfers are cancelled if the
    // sheet leaves composition.
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    // Null means no match is shown; a non-null value reveals the result card and transfer button
    // and is the target read by the confirm dialog.
    var recipient by remember { mutableStateOf<FenletixTicketTransferRecipient?>(null) }
    var searching by remember { mutableStateOf(false) }
    var transferring by remember { mutableStateOf(false) }
    // Holds text already mapped by transferError, never the raw exception message.
    var error by remember { mutableStateOf<String?>(null) }
    // True while the confirmation dialog is shown; the transfer itself only starts from inside
    // that dialog.
    var confirm by remember { mutableStateOf(false) }

    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 22.dp).padding(bottom = 34.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Surface(shape = CircleShape, color = MaterialTheme.colorScheme.primaryContainer) {}
            Spacer(Modifier.width(12.dp))
            Column(horizontalAlignment = Alignment.Start) {
                Text(
                    mwText(language, "Transférer le billet", "Transfer ticket", "Tinda tike"),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )
                Text("#${ticket.shortIdentifier}", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        Text(
            mwText(
                language,
                "Recherche le compte Fenletix du destinataire avec son nom d’utilisateur. Le transfert est définitif une fois confirmé.",
                "Find the recipient's Fenletix account by username. The transfer is final once confirmed.",
                "Luka compte Fenletix ya moto na username. Soki ondimi transfert, ekosila mpo na yo."
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        OutlinedTextField(
            value = query,
            onValueChange = { query = it; recipient = null; error = null },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(mwText(language, "Nom d’utilisateur", "Username", "Username")) },
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
            singleLine = true
        )

        Button(
            onClick = {
                scope.launch {
                    // Clearing the old recipient first means a failed search leaves no stale match
                    // on screen.
                    searching = true
                    error = null
                    recipient = null
                    // The raw query is passed, untrimmed and with any @ still present. Search
                    // failures go through the same keyword mapping as transfers, so a message
                    // mentioning "host" shows the connection text.
                    runCatching { repository.findRecipient(query) }
                        .onSuccess { recipient = it }
                        .onFailure { error = transferError(language, it.message.orEmpty()) }
                    // Reset after either outcome, which re-enables the Search button.
                    searching = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = query.trim().trim('@').isNotBlank() && !searching
        ) {
            // The spinner replaces the search icon only while a search is running.
            if (searching) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            else Icon(Icons.Default.Search, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text(mwText(language, "Rechercher", "Search", "Luka"))
        }

        recipient?.let { user ->
            ElevatedCard(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp)) {
                Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                    Surface(
                        modifier = Modifier.size(48.dp),
                        shape = CircleShape,
                        color = MaterialTheme.colorScheme.secondaryContainer
                    ) {}
                    Spacer(Modifier.width(12.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Falls back to username when displayName is null.
                            Text(user.displayName ?: user.username, fontWeight = FontWeight.Bold)
                            if (user.isVerified) {
                                Spacer(Modifier.width(5.dp))
                                Icon(
                                    Icons.Default.Verified,
                                    contentDescription = null,
                                    modifier = Modifier.size(17.dp),
                                    tint = MaterialTheme.colorScheme.primary
                                )
                            }
                        }
                        // removePrefix makes "ana" and "@ana" both render as "@ana" instead of
                        // "@@ana".
                        Text("@${user.username.removePrefix("@")}", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
            }
            // Only opens the dialog. It is disabled during a transfer so the dialog cannot be
            // reopened mid-request.
            Button(onClick = { confirm = true }, modifier = Modifier.fillMaxWidth(), enabled = !transferring) {
                Icon(Icons.Default.Send, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text(
                    mwText(
                        language,
                        "Transférer à @${user.username.removePrefix("@")}",
                        "Transfer to @${user.username.removePrefix("@")}",
                        "Tinda na @${user.username.removePrefix("@")}"
                        ),
                    fontWeight = FontWeight.Bold
                )
            }
        }

        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        TextButton(onClick = onClose, modifier = Modifier.align(Alignment.CenterHorizontally)) {
            Text(mwText(language, "Annuler", "Cancel", "Longola"))
        }

        if (confirm) {
            // The dialog captures the recipient at click time as target, so later edits to query
            // do not change which account receives the ticket.
            AlertDialog(
                // The dialog stays open while a transfer is in progress
                onDismissRequest = { if (!transferring) confirm = false },
                title = { Text(mwText(language, "Confirmer le transfert", "Confirm transfer", "Ndima transfert")) },
                text = {
                    val name = recipient?.username?.removePrefix("@").orEmpty()
                    Text(
                        mwText(
                            language,
                            "Ce billet quittera ton compte et appartiendra à @$name.",
                            "This ticket will leave your account and belong to @$name.",
                            "Tike oyo ekolongwa na compte na yo mpe ekokoma ya @$name."
                        )
                    )
                },
                confirmButton = {
                    Button(
                        enabled = !transferring,
                        onClick = {
                            val target = recipient ?: return@Button
                            scope.launch {
                                // Setting this disables both dialog buttons and the sheet's
                                // transfer button, and blocks dismissal until the call ends.
                                transferring = true
                                error = null
                                runCatching {
                                    // Sends only the two ids; the ticket object itself is not
                                    // changed here.
                                    repository.transfer(ticket.id, target.id)
                                }.onSuccess {
                                    // Flags are reset before onTransferred so the dialog is
                                    // already closed if the caller removes the sheet.
                                    transferring = false
                                    confirm = false
                                    onTransferred()
                                }.onFailure {
                                    // Closing the dialog on failure exposes the error text under
                                    // the form. recipient is kept, so the user can retry without
                                    // searching again.
                                    transferring = false
                                    confirm = false
                                    error = transferError(language, it.message.orEmpty())
                                }
                            }
                        }
                    ) {
                        Text(mwText(language, "Confirmer le transfert", "Confirm transfer", "Ndima transfert"))
                    }
                },
                dismissButton = {
                    TextButton(onClick = { confirm = false }, enabled = !transferring) {
                        Text(mwText(language, "Annuler", "Cancel", "Longola"))
                    }
                }
            )
        }
    }
}

/**
 * Chooses a message by case-insensitive keyword search of the raw exception text, testing in order
 * with the first match winning. For example, "Ticket already used" maps to the used-ticket text. A
 * message containing both "cancel" and "network" maps to the no-longer-transferable text. An empty
 * message, including one from a null exception message, falls to the generic text.
 */
private fun transferError(language: String, raw: String): String = when {
    raw.contains("used", ignoreCase = true) -> mwText(language,
        "Un billet déjà utilisé ne peut pas être transféré.",
        "A used ticket cannot be transferred.",
        "Tike oyo esalelami ekoki kotindama te.")
    raw.contains("cancel", ignoreCase = true) -> mwText(language,
        "Ce billet n’est plus transférable.",
        "This ticket can no longer be transferred.",
        "Tike oyo ekoki lisusu kotindama te.")
    raw.contains("recipient", ignoreCase = true) -> mwText(language,
        "Ce destinataire ne peut pas recevoir ce billet.",
        "This recipient cannot receive this ticket.",
        "Moto oyo akoki kozwa tike oyo te.")
    // "host" also matches messages such as "Unable to resolve host", so these show the connection
    // text.
    raw.contains("network", ignoreCase = true) || raw.contains("host", ignoreCase = true) ->
        mwText(language, "Connexion Internet indisponible.", "Internet connection unavailable.", "Internet ezali te.")
    else -> mwText(language, "Impossible de transférer le billet pour le moment.",
        "Unable to transfer the ticket right now.", "Tokoki kotinda tike sikoyo te.")
}
