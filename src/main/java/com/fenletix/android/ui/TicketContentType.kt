/*
 * Turns a per-ticket content-type function into an index-based lookup over a fixed ticket list.
 */
package com.fenletix.android.ui

import com.fenletix.android.data.FenletixTicket

internal class TicketContentType(
    private val contentType: (FenletixTicket) -> Any?,
    private val items: List<FenletixTicket>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
