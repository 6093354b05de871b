/*
 * Turns an index into contentType applied to the item at that position.
 */
package com.fenletix.android.ui

private class ItemContentTypeByIndex(
    private val contentType: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
