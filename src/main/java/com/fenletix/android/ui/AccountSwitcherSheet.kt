/*
 * Shows an account picker over an AccountSessionStore: a header with a close button, then either
 * an empty-state message or a scrolling list of stored accounts, an optional error line, an
 * add-account row, and a confirm dialog for removing one account. All screen state sits in
 * remembered MutableState holders. The holders themselves, not their current values, are handed to
 * AccountSwitcherSheetListContent, so the rows read and write the same list, active id, pending
 * id, removal target and error that this function draws. When removal is confirmed, the dialog
 * deletes the account from the store and then re-reads the list from the store.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.FenletixStoredAccount

/**
 * The three callbacks are the only ways out of the sheet. onDismiss runs from the close button and
 * also just before onAddAccount on the add row. onSwitched is only passed on to the list content.
 */
@Composable
fun AccountSwitcherSheet(
    language: String,
    store: AccountSessionStore,
    onDismiss: () -> Unit,
    onAddAccount: () -> Unit,
    onSwitched: () -> Unit,
) {
    // Seeded once from the store when the sheet is composed; a switch and the confirm-remove
    // handler reload the list afterwards.
    val accountsState = remember { mutableStateOf(store.accounts()) }
    // This is a delegated view of accountsState. Assigning through it writes the same holder the
    // list content was given, so the reload in the confirm handler reaches the rows too.
    var accounts by accountsState
    // Read once; a successful switch updates it before handing off through onSwitched.
    val activeIdState = remember { mutableStateOf(store.activeAccountId()) }
    // Holds a single id; while it is set the rows take no other tap.
    val pendingIdState = remember { mutableStateOf<String?>(null) }
    // While this holds an account, the remove dialog below is shown. The list content gets the
    // holder and can set it. The dialog's cancel button and outside dismissal set it back to null,
    // and so does the confirm button, which clears it only after the store update.
    val removeTargetState = remember { mutableStateOf<FenletixStoredAccount?>(null) }
    var removeTarget by removeTargetState
    val errorState = remember { mutableStateOf<String?>(null) }
    // This is a read-only delegate. Nothing in this function writes errorState, so any message
    // shown comes from the list content that received the holder.
    val errorMessage by errorState
    // The scope is bound to this composition, so any coroutine the list content launches in it is
    // cancelled once the sheet leaves composition.
    val coroutineScope = rememberCoroutineScope()

    // navigationBarsPadding keeps the add-account row clear of the system navigation bar at the
    // bottom of the screen.
    Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 20.dp, end = 14.dp, bottom = 17.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the title and subtitle all width left over after the close button,
            // so long translations wrap instead of pushing the button off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    mwText(
                        language = language,
                        fr = "Changer de compte",
                        en = "Switch account",
                        ln = "Bongola compte",
                    ),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    mwText(
                        language = language,
                        fr = "Choisis le compte Fenletix que tu veux utiliser.",
                        en = "Choose the Fenletix account you want to use.",
                        ln = "Pona compte Fenletix oyo olingi kosalela.",
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp,
                )
            }
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.background(MaterialTheme.colorScheme.surfaceVariant, CircleShape),
            ) {
                Icon(Icons.Default.Close, contentDescription = mwText(language, "Fermer", "Close", "Kanga"))
            }
        }
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f))

        // This branch shows when the store had no accounts at first composition. It also shows
        // after the dialog removes the last account, because that reassigns accounts and triggers
        // recomposition.
        if (accounts.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 42.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    mwText(
                        language = language,
                        fr = "Aucun compte enregistré",
                        en = "No saved account",
                        ln = "Compte moko te ebombami",
                    ),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(modifier = Modifier.height(7.dp))
                Text(
                    mwText(
                        language = language,
                        fr = "Ajoute un compte pour passer rapidement d’un profil à l’autre.",
                        en = "Add an account to quickly switch between profiles.",
                        ln = "Bakisa compte mpo na kobongola profil noki.",
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }
        } else {
            // With weight(1f, fill = false) the list takes only the height its rows need, but
            // never more than the space left in the column. heightIn(max = 430.dp) adds a hard
            // cap. Together they keep the error line and the add row on screen however many
            // accounts are stored.
            LazyColumn(
                modifier = Modifier.weight(1f, fill = false).heightIn(max = 430.dp),
                // One row a stored account, keyed by account id, so each row's state stays with
                // its account when another row is removed.
                content = AccountSwitcherSheetListContent(
                    removeTargetState, coroutineScope, store, onSwitched, language,
                    activeIdState, accountsState, pendingIdState, errorState,
                ),
            )
        }

        // The error text sits between the list and the add row. It is drawn only while errorState
        // holds a non-null string.
        errorMessage?.let { message ->
            Text(
                text = message,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp,
            )
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f))
        // The whole row is the tap target. onDismiss is called before onAddAccount, so the sheet's
        // close request goes out before the add flow starts.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onDismiss(); onAddAccount() }.padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(54.dp).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.Default.Add, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            }
            Spacer(modifier = Modifier.width(14.dp))
            Text(
                mwText(language, "Ajouter un compte", "Add account", "Bakisa compte"),
                fontSize = 17.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }

    // The dialog is declared after the Column but in the same function, so it shares the state
    // holders. On confirm it removes the account by id, then reloads accounts from the store
    // instead of filtering locally, so the list always matches what the store kept. It then clears
    // removeTarget, which hides the dialog on the next recomposition. The captured account stays
    // usable for the title text until then.
    removeTarget?.let { account ->
        AlertDialog(
            onDismissRequest = { removeTarget = null },
            title = {
                Text(
                    mwText(
                        language = language,
                        fr = "Retirer ce compte de cet appareil ?",
                        en = "Remove this account from this device?",
                        ln = "Longola compte oyo na téléphone?",
                    ),
                )
            },
            icon = accountSwitcherSheetRemoveIcon(language),
            text = { Text(account.preferredName) },
            confirmButton = {
                TextButton(
                    onClick = {
                        store.remove(account.id)
                        accounts = store.accounts()
                        removeTarget = null
                    },
                    content = accountSwitcherSheetRemoveLabel(language),
                )
            },
            dismissButton = {
                TextButton(onClick = { removeTarget = null }, content = accountSwitcherSheetCancelLabel(language))
            },
        )
    }
}
