/*
 * Lazy-list item that shows WalletEmpty with the language and the current error.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class WalletEmptyItem(private val language: String, private val error: MutableState<String?>) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Reading error.value here recomposes this item whenever the error changes.
        WalletEmpty(language, error.value)
    }
}
