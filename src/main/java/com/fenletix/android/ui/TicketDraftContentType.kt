package com.fenletix.android.ui

// Lazy list content type for an index; the item is read but no content type is given
class TicketDraftContentType(
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // An index outside items still throws here, even though the result is always null.
        items[index]
        return null
    }
}
