/*
 * Renders the notifications list inside a column-scoped sheet, in a box that fills the full width
 * and 94% of the height, and routes its two callbacks into shared state. Choosing a notification
 * closes the panel, looks the event up by id on the app scope and, if found, opens its detail
 * sheet through fenletixAppOpenEvent. The other callback swaps the panel for bookings.
 */
package com.fenletix.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.fenletix.android.data.DeepLinkEventRepository
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.ui.NotificationsScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class NotificationsContent(
    private val language: String,
    private val appScope: CoroutineScope,
    private val deepLinkEvents: DeepLinkEventRepository,
    private val notificationsOpen: MutableState<Boolean>,
    private val selectedEventContext: MutableState<FenletixInteractionContext?>,
    private val selectedEvent: MutableState<FenletixEvent?>,
    private val bookingsOpen: MutableState<Boolean>,
) {
@Composable
internal fun ColumnScope.Content() {
                Box(Modifier.fillMaxWidth().fillMaxHeight(.94f), contentAlignment = Alignment.TopStart) {
                    // The panel closes at once, before the suspending lookup finishes. An id that
                    // resolves to null leaves every sheet closed. The coroutine runs on appScope
                    // rather than on a scope tied to this composition.
                    NotificationsScreen(language, { eventId -> notificationsOpen.value = false; appScope.launch { val event = deepLinkEvents.event(eventId); if (event != null) fenletixAppOpenEvent(selectedEventContext, selectedEvent, event) } }, { notificationsOpen.value = false; bookingsOpen.value = true }) } }
}

/**
 * Opens the event's detail sheet, as a link or a notification does: with no interaction context.
 * The context is cleared before the event is set, so the sheet never composes with a stale one.
 */
internal fun fenletixAppOpenEvent(
    selectedEventContext: MutableState<FenletixInteractionContext?>,
    selectedEvent: MutableState<FenletixEvent?>,
    event: FenletixEvent,
) {
    selectedEventContext.value = null
    selectedEvent.value = event
}
