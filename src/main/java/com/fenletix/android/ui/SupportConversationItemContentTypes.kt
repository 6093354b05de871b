package com.fenletix.android.ui

// Maps a list index to the content type of the item at that index.
internal class SupportConversationItemContentTypes<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * An index outside items throws before contentType is ever called.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
