/*
 * Orders categories by their nameFr values through compareValues, for use with sortedWith.
 */
package com.fenletix.android.data

class CategoryNameComparator : Comparator<FenletixCategory> {
    /**
     * Sorts ascending by nameFr.
     */
    override fun compare(o1: FenletixCategory, o2: FenletixCategory): Int = compareValues(o1.nameFr, o2.nameFr)
}
