package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class RevenueTrendItem(
    private val items: List<Any>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each item is a (currency, points) entry; the point type is whatever RevenueTrend takes.
        @Suppress("UNCHECKED_CAST")
        val trendEntry = items[index] as Map.Entry<String, List<Nothing>>
        // Only the Map.Entry cast is checked at runtime; a wrong key or element type fails later,
        // where it is read.
        RevenueTrend(trendEntry.key, trendEntry.value)
    }
}
