/*
 * Turns an index into the key of the item at that position.
 */
package com.fenletix.android.ui

private class ItemKeyByIndex(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
