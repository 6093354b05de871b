package com.fenletix.android.data

class PublicProfileEventsStartsAtComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped, giving descending startsAt; elements must be FenletixEvent or the cast
     * throws.
     */
    override fun compare(o1: T, o2: T): Int = compareValues((o2 as FenletixEvent).startsAt, (o1 as FenletixEvent).startsAt)
}
