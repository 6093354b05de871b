package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenletix.android.data.FenletixRevenueCurrencyTotal

class RevenueCardCurrencyTotalItem4(
    private val items: List<Any>,
    private val language: String,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every entry in items must be a FenletixRevenueCurrencyTotal; any other type makes this
        // cast throw ClassCastException.
        val currencyTotal = items[index] as FenletixRevenueCurrencyTotal
        RevenueCard(CurrencyTotalCardContent(currencyTotal, language))
    }
}
