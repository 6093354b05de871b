package com.fenletix.android.ui

import com.fenletix.android.data.FenletixEvent

// Orders events by start time, earliest first.
class ProfileActivityEventStartComparator : Comparator<FenletixEvent> {
    override fun compare(a: FenletixEvent, b: FenletixEvent): Int {
        // compareValues puts a null startsAt before any non-null start.
        return compareValues(a.startsAt, b.startsAt)
    }
}
