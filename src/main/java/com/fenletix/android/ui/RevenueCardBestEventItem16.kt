package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenletix.android.data.FenletixRevenueBestEvent

class RevenueCardBestEventItem16(
    private val items: List<Any>,
    private val language: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a FenletixRevenueBestEvent; any other type makes this cast
        // throw ClassCastException.
        val bestEvent = items[index] as FenletixRevenueBestEvent
        RevenueCard(BestEventCardContent(bestEvent, language))
    }
}
