/*
 * Draws the lazy-list item at a given index as a revenue trend, using the map entry stored at that
 * position in the list.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenletix.android.data.FenletixRevenueDailyPoint

class RevenueTrendItem(
    private val items: List<Any>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each item is a (currency, points) entry.
        @Suppress("UNCHECKED_CAST")
        val trendEntry = items[index] as Map.Entry<String, List<FenletixRevenueDailyPoint>>
        // The entry's key and its list of daily points become the two arguments to RevenueTrend.
        RevenueTrend(trendEntry.key, trendEntry.value)
    }
}
