package com.fenletix.android.data

class MyBookingsUpdatedAtComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped, so bookings sort by descending updatedAt, greatest value first.
     */
    override fun compare(o1: T, o2: T): Int = compareValues((o2 as FenletixBooking).updatedAt, (o1 as FenletixBooking).updatedAt)
}
