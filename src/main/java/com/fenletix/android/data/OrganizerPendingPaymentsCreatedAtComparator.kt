/*
 * Orders payment reviews by their proof's createdAt, descending, because compareValues receives
 * o2's value before o1's.
 */
package com.fenletix.android.data

class OrganizerPendingPaymentsCreatedAtComparator : Comparator<FenletixOrganizerPaymentReview> {
    override fun compare(o1: FenletixOrganizerPaymentReview, o2: FenletixOrganizerPaymentReview): Int =
        compareValues(o2.proof.createdAt, o1.proof.createdAt)
}
