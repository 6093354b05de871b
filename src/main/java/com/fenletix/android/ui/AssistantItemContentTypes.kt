package com.fenletix.android.ui

// Maps a list index to the content type of the item at that index.
internal class AssistantItemContentTypes(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * The index must be below items.size, or items[index] throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
