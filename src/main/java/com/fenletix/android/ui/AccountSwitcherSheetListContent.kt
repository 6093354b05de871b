/*
 * Fills a lazy list with one row per stored account. AccountSwitcherSheetListContent holds the
 * sheet's MutableStates, store, scope and callback. When invoked as LazyListScope content, it
 * passes all of them to accountSwitcherSheetItems. That function reads the current account list
 * and emits an AccountSwitcherItem for each index. Every row receives the same state holders, so
 * they all share one active id, switching id, error and removal target.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.FenletixStoredAccount
import kotlinx.coroutines.CoroutineScope

internal class AccountSwitcherSheetListContent(private val removeTargetState: MutableState<FenletixStoredAccount?>, private val scope: CoroutineScope, private val store: AccountSessionStore, private val onSwitched: () -> Unit, private val language: String, private val activeIdState: MutableState<String?>, private val accountsState: MutableState<List<FenletixStoredAccount>>, private val switchingIdState: MutableState<String?>, private val errorState: MutableState<String?>) : (LazyListScope) -> Unit {
    override operator fun invoke(listScope: LazyListScope) {
        accountSwitcherSheetItems(
            removeTargetState = removeTargetState,
            scope = scope,
            store = store,
            onSwitched = onSwitched,
            language = language,
            activeIdState = activeIdState,
            accountsState = accountsState,
            switchingIdState = switchingIdState,
            errorState = errorState,
            listScope = listScope,
        )
    }
}

/** One AccountSwitcherItem a stored account, keyed by the account's id. */
private fun accountSwitcherSheetItems(
    removeTargetState: MutableState<FenletixStoredAccount?>,
    scope: CoroutineScope,
    store: AccountSessionStore,
    onSwitched: () -> Unit,
    language: String,
    activeIdState: MutableState<String?>,
    accountsState: MutableState<List<FenletixStoredAccount>>,
    switchingIdState: MutableState<String?>,
    errorState: MutableState<String?>,
    listScope: LazyListScope,
) {
    // Read once per call, so the count, keys, content types and rows all come from the same list
    // snapshot.
    val accounts = accountsState.value
    // Keys are account ids, so ids must be unique, because a lazy list rejects duplicate keys.
    // Every row gets a null content type.
    listScope.items(
        count = accounts.size,
        key = AccountSwitcherSheetItemKey({ account: FenletixStoredAccount -> account.id }, accounts),
        contentType = AccountSwitcherSheetItemContentType(AccountSwitcherSheetNullContentType, accounts),
    ) { index ->
        AccountSwitcherItem(
            accounts, index, scope, store, onSwitched, language,
            activeIdState, switchingIdState, errorState, accountsState, removeTargetState,
        )
    }
}
