/*
 * Adapts a per-item contentType function to the index-based form LazyListScope.items takes.
 */
package com.fenletix.android.ui

internal class AccountSwitcherSheetItemContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
