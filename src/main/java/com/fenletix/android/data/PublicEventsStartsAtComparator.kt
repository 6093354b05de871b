/*
 * Orders events by ascending startsAt, passing o1 first to compareValues.
 */
package com.fenletix.android.data

class PublicEventsStartsAtComparator : Comparator<FenletixEvent> {
    override fun compare(o1: FenletixEvent, o2: FenletixEvent): Int = compareValues(o1.startsAt, o2.startsAt)
}
