/*
 * Orders bookings by descending updatedAt, because compareValues receives o2 first.
 */
package com.fenletix.android.data

class MyBookingsUpdatedAtComparator : Comparator<FenletixBooking> {
    override fun compare(o1: FenletixBooking, o2: FenletixBooking): Int = compareValues(o2.updatedAt, o1.updatedAt)
}
