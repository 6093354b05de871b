/*
 * Wraps the custom-period content in a RevenueCard as one lazy-list item. It passes the language
 * and the three states through unchanged, so the buttons write to the caller's state objects.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState

internal fun RevenueCustomPeriodItem(
    language: String,
    pickerState: MutableState<String?>,
    fromMillisState: MutableLongState,
    toMillisState: MutableLongState,
): @Composable LazyItemScope.() -> Unit = {
    RevenueCard(content = RevenueCustomPeriodContent(language, pickerState, fromMillisState, toMillisState))
}
