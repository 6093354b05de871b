package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenletix.android.data.FenletixRevenueEventStat

class RevenueCardEventStatItem20(
    private val items: List<Any>,
    private val language: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a FenletixRevenueEventStat; any other type makes this cast
        // throw ClassCastException.
        val eventStat = items[index] as FenletixRevenueEventStat
        RevenueCard(EventStatCardContent(eventStat, language))
    }
}
