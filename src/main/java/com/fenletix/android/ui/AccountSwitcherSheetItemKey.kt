/*
 * Turns a lazy-list index into its item's key.
 */
package com.fenletix.android.ui

internal class AccountSwitcherSheetItemKey<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override operator fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
