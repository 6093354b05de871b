package com.fenletix.android.ui

// Lazy list item key computed from the item index and the item itself
class TicketDraftKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The index must be within items. The key function gets both the index and the item.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
