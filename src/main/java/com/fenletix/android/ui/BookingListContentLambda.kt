package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixEventTicketType

// Forwards the list scope and the captured state to the booking list content builder.
class BookingListContentLambda(
    val firstState: MutableState<List<FenletixEventTicketType>>,
    val text: String,
    val secondState: MutableState<Map<String, Int>>,
    val number: Int,
    val thirdState: MutableState<String?>,
) : (LazyListScope) -> Any? {

    override fun invoke(listScope: LazyListScope): Any? {
        // The list scope goes last, after the ticket types, language, quantities, total and error.
        return bookingListContent(firstState, text, secondState, number, thirdState, listScope)
    }
}
