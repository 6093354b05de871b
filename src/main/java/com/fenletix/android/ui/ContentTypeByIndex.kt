package com.fenletix.android.ui

// Maps a list index to the content type of the item at that position.
private class ContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must fall within items, so the list must be sized from this same items list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
