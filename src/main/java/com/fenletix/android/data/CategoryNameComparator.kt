package com.fenletix.android.data

class CategoryNameComparator<T> : Comparator<T> {
    /**
     * Sorts ascending by nameFr; any element that is not FenletixCategory throws
     * ClassCastException.
     */
    override fun compare(o1: T, o2: T): Int = compareValues((o1 as FenletixCategory).nameFr, (o2 as FenletixCategory).nameFr)
}
