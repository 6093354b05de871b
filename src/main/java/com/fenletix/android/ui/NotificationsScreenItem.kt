/*
 * Draws one notification of a lazy list as a card. A tap launches a coroutine in the given scope
 * that marks an unread item read, navigates to its event or booking, and then calls reload with
 * the shared loading, notifications and error states.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixNotification
import com.fenletix.android.data.NotificationsRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
fun LazyItemScope.NotificationsScreenItem(
    items: List<FenletixNotification>,
    index: Int,
    scope: CoroutineScope,
    repository: NotificationsRepository,
    onBooking: (String) -> Unit,
    onEvent: (String) -> Unit,
    language: String,

    loading: MutableState<Boolean>,
    notifications: MutableState<List<FenletixNotification>>,
    error: MutableState<String?>
) {
    // The index must fall inside items, or this throws.
    val item = items[index]
    NotificationCard(item) {
        scope.launch {
            // Marking as read is best effort; a failure does not stop navigation or the reload.
            if (!item.isRead) runCatching { repository.markRead(item.id) }
            when { item.eventId != null ->
                    onEvent(item.eventId)
                // An event id wins when both ids are set. With neither, nothing navigates, but
                // reload still runs.
                item.bookingId != null ->
                    onBooking(item.bookingId) }
            reload(loading, repository, notifications, error, language)
        }
    }
}
