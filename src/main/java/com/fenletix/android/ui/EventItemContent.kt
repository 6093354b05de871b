package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fenletix.android.data.FenletixEvent

// Renders the event at the given index as an editorial lead card.
private class EventItemContent(
    private val items: List<FenletixEvent>,
    private val language: String,
    private val onOpen: (FenletixEvent) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if the index is outside items, so the list must be sized from this same list.
        val item = items[index]
        // Every row shares one language and onOpen callback.
        FenletixEditorialLeadCard(
            language = language,
            event = item,
            onOpen = onOpen,
        )
    }
}
