package com.fenletix.android.ui

import com.fenletix.android.data.FenletixEvent

// Orders events by start time, latest first.
class ProfileActivityEventStartDescendingComparator : Comparator<FenletixEvent> {
    override fun compare(a: FenletixEvent, b: FenletixEvent): Int {
        // Swapping the arguments reverses the order, so a null startsAt sorts last.
        return compareValues(b.startsAt, a.startsAt)
    }
}
