/*
 * Renders one saved event as a lead card and wires its click to fire a tracking call and the
 * caller's `onOpen`. Events come from a shared `MutableState` list that the list owner updates.
 * The row index is used both to read the event and as the position in the interaction context.
 * Both the tracking call and the navigation get that same context.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.TrackingRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Row content of the favorites list: shows the saved event at the given index and
 * tracks the open before handing it to [onOpen].
 */
internal class EditorialFavoritesItemContent(
    private val language: String,
    private val scope: CoroutineScope,
    private val tracking: TrackingRepository,
    private val onOpen: (FenletixEvent, FenletixInteractionContext) -> Unit,
    private val events: MutableState<List<FenletixEvent>>,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        // The list is read through `events.value` during composition, so the row recomposes when
        // the list changes. `index` must be inside the list's current bounds, or this throws.
        val event = events.value[index]
        // `events` is not a key. The lambda is handed the event by the card, not capturing it, so
        // a changed list at the same index does not leave a stale event here.
        val onClick = remember(index, scope, tracking, onOpen) {
            { e: FenletixEvent ->
                val context = FenletixInteractionContext("favorites", "saved", index)
                // Tracking is launched and not awaited, so `onOpen` below runs at once even if the
                // call is slow or fails. For the third row, both receive context ("favorites",
                // "saved", 2).
                scope.launch { tracking.open(e.id, context) }
                onOpen(e, context)
            }
        }
        FenletixEditorialLeadCard(
            language = language,
            event = event,
            onOpen = onClick,
        )
    }
}
