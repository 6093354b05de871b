package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.FenletixStoredAccount
import kotlinx.coroutines.CoroutineScope

/**
 * Builds the sheet's list content. It holds the sheet's shared state, so every row reads and
 * writes the same active, switching, error and account values.
 */
private class AccountSwitcherSheetLambda0(private val state: MutableState<String?>, private val scope: CoroutineScope, private val store: AccountSessionStore, private val onDismiss: () -> Unit, private val language: String, private val activeIdState: MutableState<String?>, private val accountsState: MutableState<List<FenletixStoredAccount>>, private val switchingIdState: MutableState<String?>, private val errorState: MutableState<String?>) : (LazyListScope) -> kotlin.Unit {
    /**
     * Each call passes the list scope it receives, along with the captured state, to the shared
     * builder.
     */
    public override operator fun invoke(item: LazyListScope) {
        accountSwitcherSheetLambda(
            state = this.state,
            scope = this.scope,
            store = this.store,
            onDismiss = this.onDismiss,
            language = this.language,
            activeIdState = this.activeIdState,
            accountsState = this.accountsState,
            switchingIdState = this.switchingIdState,
            errorState = this.errorState,
            listScope = item,
        )
    }
}
