package com.fenletix.android.ui

/** Maps a list index to the content type of the item at that position. */
internal class MyTeamAccessItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) {
    /**
     * Index must be below items.size, or items[index] throws.
     */
    internal operator fun invoke(index: Int): Any? = contentType(items[index])
}
