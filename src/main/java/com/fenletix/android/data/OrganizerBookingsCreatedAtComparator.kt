package com.fenletix.android.data

class OrganizerBookingsCreatedAtComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped, so bookings sort by descending createdAt, greatest value first.
     */
    override fun compare(o1: T, o2: T): Int = compareValues((o2 as FenletixBooking).createdAt, (o1 as FenletixBooking).createdAt)
}
