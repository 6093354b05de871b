package com.fenletix.android.data

class PublicProfileEventsStartsAtComparator : Comparator<FenletixEvent> {
    /**
     * Arguments are swapped, giving descending startsAt.
     */
    override fun compare(o1: FenletixEvent, o2: FenletixEvent): Int = compareValues(o2.startsAt, o1.startsAt)
}
