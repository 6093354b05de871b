package com.fenletix.android.data

class EventTicketTypeSortOrderComparator<T> : Comparator<T> {
    /**
     * Sorts ascending by sortOrder; elements must be FenletixEventTicketType or the cast throws.
     */
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as FenletixEventTicketType).sortOrder, (o2 as FenletixEventTicketType).sortOrder)
}
