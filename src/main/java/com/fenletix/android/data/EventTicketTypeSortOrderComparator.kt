/*
 * Orders event ticket types by sortOrder through compareValues; equal values compare as zero, so
 * stable sorts keep input order.
 */
package com.fenletix.android.data

class EventTicketTypeSortOrderComparator : Comparator<FenletixEventTicketType> {
    /**
     * Sorts ascending by sortOrder.
     */
    override fun compare(o1: FenletixEventTicketType, o2: FenletixEventTicketType): Int = compareValues(o1.sortOrder, o2.sortOrder)
}
