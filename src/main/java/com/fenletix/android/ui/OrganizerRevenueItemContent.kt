package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenletix.android.data.FenletixRevenueCurrencyTotal

// Lazy list item content: shows the revenue total at the given position in a card.
class OrganizerRevenueItemContent(
    private val items: List<FenletixRevenueCurrencyTotal>,
    private val language: String
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items' bounds; otherwise List.get throws
        // IndexOutOfBoundsException.
        val total = items[index]
        RevenueCard(total.revenueCardContent(language))
    }
}
