package com.fenletix.android.data

class OrganizerPendingPaymentsCreatedAtComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped, so reviews sort by descending proof.createdAt, greatest value first.
     */
    override fun compare(o1: T, o2: T): Int =
        compareValues((o2 as FenletixOrganizerPaymentReview).proof.createdAt, (o1 as FenletixOrganizerPaymentReview).proof.createdAt)
}
