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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.fenletix.android.core.mwText
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.FenletixStoredAccount
import kotlinx.coroutines.launch

@Composable
fun AccountSwitcherSheet(
    language: String,
    store: AccountSessionStore,
    onDismiss: () -> Unit,
    onAddAccount: () -> Unit,
    onSwitched: () -> Unit,
) {
    // Seeded once from the store when the sheet is composed; only the confirm-remove handler
    // reloads the list afterwards.
    var accounts by remember { mutableStateOf(store.accounts()) }
    // Read once and not updated after a switch here; a successful switch hands off through
    // onSwitched instead.
    var activeAccountId by remember { mutableStateOf(store.activeAccountId()) }
    // Holds a single id, so the spinner follows the most recently tapped row, and whichever switch
    // finishes first clears it.
    var pendingAccountId by remember { mutableStateOf<String?>(null) }
    var removeTarget by remember { mutableStateOf<FenletixStoredAccount?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    // Jobs launched from this scope are cancelled when the sheet leaves composition.
    val coroutineScope = rememberCoroutineScope()

    Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 20.dp, end = 14.dp, bottom = 17.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    mwText(
                        language = language,
                        frenchValue = "Changer de compte",
                        englishValue = "Switch account",
                        lingalaValue = "Bongola compte",
                    ),
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    mwText(
                        language = language,
                        frenchValue = "Choisis le compte Fenletix que tu veux utiliser.",
                        englishValue = "Choose the Fenletix account you want to use.",
                        lingalaValue = "Pona compte Fenletix oyo olingi kosalela.",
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

        // An empty store shows this message in place of the list; the add-account row below is
        // still shown.
        if (accounts.isEmpty()) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 42.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    mwText(
                        language = language,
                        frenchValue = "Aucun compte enregistré",
                        englishValue = "No saved account",
                        lingalaValue = "Compte moko te ebombami",
                    ),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(modifier = Modifier.height(7.dp))
                Text(
                    mwText(
                        language = language,
                        frenchValue = "Ajoute un compte pour passer rapidement d’un profil à l’autre.",
                        englishValue = "Add an account to quickly switch between profiles.",
                        lingalaValue = "Bakisa compte mpo na kobongola profil noki.",
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                )
            }
        } else {
            // fill = false lets the list take only the height its rows need, capped at 430dp, so
            // the error text and the add-account row below always stay on screen.
            LazyColumn(modifier = Modifier.weight(1f, fill = false).heightIn(max = 430.dp)) {
                // Keying by account id keeps each row's state with its account when another row is
                // removed.
                items(accounts, key = { it.id }) { account ->
                    val isActive = account.id == activeAccountId
                    val isPending = pendingAccountId == account.id
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Mark the row pending and clear any earlier error before
                                // launching, so the spinner shows on the same frame as the tap.
                                pendingAccountId = account.id
                                errorMessage = null
                                coroutineScope.launch {
                                    // The result is a Result, so a failed switch comes back as a
                                    // value rather than a thrown exception.
                                    val result = switchAccount(account, store)
                                    // Cleared before branching so the spinner stops on both
                                    // success and failure.
                                    pendingAccountId = null
                                    if (result.isSuccess) {
                                        onSwitched()
                                    } else {
                                        // Uses the exception's own message when fallbackMessage
                                        // gives one; a missing exception or a null message falls
                                        // back to the localized generic text.
                                        errorMessage = result.exceptionOrNull()?.let(::fallbackMessage)
                                            ?: mwText(language, "Changement impossible.", "Unable to switch account.", "Kobongola mpasi.")
                                    }
                                }
                            }
                            .background(
                                if (isActive) MaterialTheme.colorScheme.primary.copy(alpha = 0.08f) else Color.Transparent,
                            )
                            .padding(horizontal = 20.dp, vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Prefers the stored profile avatar and falls back to the session user's
                        // avatar when there is no profile or it has none.
                        AsyncImage(
                            model = account.profile?.avatarUrl ?: account.session.user.avatarUrl,
                            contentDescription = account.preferredName,
                            modifier = Modifier
                                .size(54.dp)
                                .clip(CircleShape)
                                .background(MaterialTheme.colorScheme.surfaceVariant),
                            contentScale = ContentScale.Crop,
                        )
                        Spacer(modifier = Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                account.preferredName,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                            // The handle line is skipped when it is null or blank; the '@' is
                            // added here, so the stored handle is expected without it.
                            account.handle?.takeIf { it.isNotBlank() }?.let { handle ->
                                Text(
                                    "@$handle",
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 12.sp,
                                )
                            }
                        }
                        when {
                            // A pending switch takes precedence over the current-account marker on
                            // the same row.
                            isPending -> CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                            isActive -> Icon(
                                Icons.Default.KeyboardArrowDown,
                                contentDescription = mwText(language, "Compte actuel", "Current account", "Compte oyo"),
                                tint = MaterialTheme.colorScheme.primary,
                                modifier = Modifier.size(18.dp),
                            )
                        }
                        // Only opens the confirmation dialog; nothing is removed until the dialog
                        // is confirmed.
                        TextButton(
                            onClick = { removeTarget = account },
                            shape = RoundedCornerShape(14.dp),
                        ) {
                            Text(mwText(language, "Retirer", "Remove", "Longola"))
                        }
                    }
                    // The 86dp start inset is 20dp row padding + 54dp avatar + 12dp spacer, so the
                    // divider lines up with the name column rather than the avatar.
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f),
                        thickness = 0.dp,
                        modifier = Modifier.padding(start = 86.dp, end = 20.dp),
                    )
                }
            }
        }

        // Shown below the list rather than inside a row, so it stays visible however far the list
        // is scrolled.
        errorMessage?.let { message ->
            Text(
                text = message,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                color = MaterialTheme.colorScheme.error,
                fontSize = 12.sp,
            )
        }

        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f))
        // The sheet is dismissed before the add-account flow starts.
        Row(
            modifier = Modifier.fillMaxWidth().clickable { onDismiss(); onAddAccount() }.padding(horizontal = 20.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(54.dp).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // Decorative; the text beside it already labels the action.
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

    // On confirm the account is removed, then the list is re-read from the store so its row
    // disappears; removing the last account switches the sheet to the empty state.
    removeTarget?.let { account ->
        AlertDialog(
            onDismissRequest = { removeTarget = null },
            title = {
                Text(
                    mwText(
                        language = language,
                        frenchValue = "Retirer ce compte de cet appareil ?",
                        englishValue = "Remove this account from this device?",
                        lingalaValue = "Longola compte oyo na téléphone?",
                    ),
                )
            },
            text = { Text(account.preferredName) },
            confirmButton = {
                TextButton(
                    onClick = {
                        store.remove(account.id)
                        accounts = store.accounts()
                        removeTarget = null
                    },
                ) {
                    Text(mwText(language, "Retirer", "Remove", "Longola"))
                }
            },
            dismissButton = {
                TextButton(onClick = { removeTarget = null }) {
                    Text(mwText(language, "Annuler", "Cancel", "Boboka"))
                }
            },
        )
    }
}
