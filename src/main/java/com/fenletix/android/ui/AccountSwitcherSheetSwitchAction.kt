/*
 * A click handler that switches the active account through the store and mirrors the outcome into
 * shared UI state. It marks the account as switching and clears any old error, then runs
 * store.switchTo in scope.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.core.mwText
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.FenletixStoredAccount
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AccountSwitcherSheetSwitchAction(private val account: FenletixStoredAccount, private val scope: CoroutineScope, private val switchingIdState: MutableState<String?>, private val errorState: MutableState<String?>, private val store: AccountSessionStore, private val onSwitched: () -> Unit, private val activeIdState: MutableState<String?>, private val accountsState: MutableState<List<FenletixStoredAccount>>, private val language: String) : () -> Unit {
    override fun invoke() {
        // Set before the launch so the switching id is visible at once. Both outcomes reset it to
        // null.
        switchingIdState.value = account.id
        errorState.value = null
        scope.launch {
            // runCatching sends any throwable from switchTo to onFailure, so no exception escapes
            // the launched coroutine.
            runCatching { store.switchTo(account.id) }
                .onSuccess {
                    activeIdState.value = account.id
                    // Reloads the list after the switch. onSwitched runs only after the active id,
                    // the list and the switching id are updated.
                    accountsState.value = store.accounts()
                    switchingIdState.value = null
                    onSwitched()
                }
                .onFailure {
                    switchingIdState.value = null
                    // The localized message replaces the null set before launch, so only the
                    // latest failure is shown.
                    errorState.value = mwText(
                        language = language,
                        fr = "Impossible de changer de compte. Reconnecte ce compte puis r\u00e9essaie.",
                        en = "Unable to switch account. Sign in to this account again and retry.",
                        ln = "Tokoki kobongola compte te. Kota lisusu na compte oyo.",
                    )
                }
        }
    }
}
