package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

// Forwards the list scope and the captured state to the booking list content builder.
class BookingListContentLambda(
    val firstState: MutableState<*>,
    val text: String,
    val secondState: MutableState<*>,
    val number: Int,
    val thirdState: MutableState<*>,
) : (LazyListScope) -> Any? {

    override fun invoke(listScope: LazyListScope): Any? {
        // The list scope goes last; the three states share one type, so their order here must
        // match the builder's parameters.
        return TicketBookingSheetContent.bookingListContent(firstState, text, secondState, number, thirdState, listScope)
    }
}
