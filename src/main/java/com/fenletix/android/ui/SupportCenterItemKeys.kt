package com.fenletix.android.ui

// Maps a list index to the key of the item at that index.
internal class SupportCenterItemKeys<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * An index outside items throws before key is ever called.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
