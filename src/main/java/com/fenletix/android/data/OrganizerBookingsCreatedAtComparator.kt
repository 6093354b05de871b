/*
 * Orders bookings by descending createdAt, because compareValues receives o2 first.
 */
package com.fenletix.android.data

class OrganizerBookingsCreatedAtComparator : Comparator<FenletixBooking> {
    override fun compare(o1: FenletixBooking, o2: FenletixBooking): Int = compareValues(o2.createdAt, o1.createdAt)
}
