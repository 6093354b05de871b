/*
 * Maps a list index to the content type that contentType gives that item.
 */
package com.fenletix.android.ui

internal class TicketTypeContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
