package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixEventTicketType

// Forwards the list scope and the captured state to the booking list content builder.
class BookingListContent(
    val ticketTypes: MutableState<List<FenletixEventTicketType>>,
    val language: String,
    val quantities: MutableState<Map<String, Int>>,
    val totalQuantity: Int,
    val error: MutableState<String?>,
) : (LazyListScope) -> Any? {

    override fun invoke(listScope: LazyListScope): Any? {
        // The list scope goes last, after the ticket types, language, quantities, total and error.
        return bookingListContent(ticketTypes, language, quantities, totalQuantity, error, listScope)
    }
}
