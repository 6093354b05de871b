/*
 * Turns a per-ticket key function into an index-based key lookup over a fixed ticket list.
 */
package com.fenletix.android.ui

import com.fenletix.android.data.FenletixTicket

internal class TicketKey(
    private val key: (FenletixTicket) -> Any,
    private val items: List<FenletixTicket>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
