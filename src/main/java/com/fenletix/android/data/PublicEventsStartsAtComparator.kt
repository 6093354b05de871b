package com.fenletix.android.data

class PublicEventsStartsAtComparator<T> : Comparator<T> {
    /**
     * Sorts ascending by startsAt, unlike the reversed event sorts for my events and public
     * profiles.
     */
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as FenletixEvent).startsAt, (o2 as FenletixEvent).startsAt)
}
