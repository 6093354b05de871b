/*
 * A click handler that only records account as the removal target. It removes nothing itself.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixStoredAccount

internal class AccountSwitcherSheetRemoveAction(private val account: FenletixStoredAccount, private val removeTargetState: MutableState<FenletixStoredAccount?>) : () -> Unit {
    override fun invoke() {
        removeTargetState.value = account
    }
}
