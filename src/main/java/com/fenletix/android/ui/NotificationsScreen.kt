/*
 * Shows the user's notifications in a scrolling list and loads them from NotificationsRepository
 * when the screen first appears. NotificationsScreen keeps the list, the loading flag, the error
 * message and the clear-all flag as remembered state. It passes that state to the top-level
 * reload, which refreshes the list on the first load and after marking all as read. The list shows
 * a header with an unread count, placeholder rows while loading, an error banner, an empty-state
 * card and one row per notification. NotificationCard draws a single notification, with an icon
 * chosen from its type.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixNotification
import com.fenletix.android.data.NotificationsRepository
import kotlinx.coroutines.launch

/**
 * language picks which text variant is shown, and onEvent and onBooking are passed to each row
 * unchanged. All state is created with remember, so it survives recomposition but resets when the
 * screen leaves composition. LaunchedEffect(Unit) runs the initial load once per entry, not on
 * every recomposition.
 */
@Composable
fun NotificationsScreen(language: String, onEvent: (String) -> Unit, onBooking: (String) -> Unit) {
    val repository = remember { NotificationsRepository() }
    val scope = rememberCoroutineScope(); val notifications = remember { mutableStateOf<List<FenletixNotification>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }; val updating = remember { mutableStateOf(false) }; val error = remember { mutableStateOf<String?>(null) }
    // Binds the top-level reload to this screen's state. The five-argument call resolves to the
    // top-level function, not back to this local one.
    suspend fun reload() = reload(loading, repository, notifications, error, language)
    LaunchedEffect(Unit) { reload() }
    // Recomputed from the current list on each recomposition. After clear-all reloads read items
    // it drops to 0, which swaps in the caught-up text and disables the button.
    val unread = notifications.value.count { !it.isRead }
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // The subtitle inserts the count, so 3 unread with language "en" reads "Review 3 new
        // updates"; any language other than "ln" or "en" gets the French text. Clear-all sets
        // updating before markAll, which keeps the button disabled while the request and the
        // following reload run, and clears it afterwards.
        item { Row(verticalAlignment = Alignment.CenterVertically) { Column(Modifier.weight(1f)) { Text(mwText(language, "Notifications", "Notifications", "Nganisa"), fontSize = 28.sp, fontWeight = FontWeight.SemiBold); Text(if (unread == 0) mwText(language, "Tout est lu", "All caught up", "Byose byamaze kusomwa") else if (language == "ln") "Checheki $unread nganisa ya sika" else if (language == "en") "Review $unread new updates" else "Consultez $unread nouvelle(s) notification(s)", color = MaterialTheme.colorScheme.onSurfaceVariant) }; TextButton(onClick = { scope.launch { updating.value = true; repository.markAll(); reload(); updating.value = false } }, enabled = unread > 0 && !updating.value) { Icon(Icons.Default.DoneAll, null, Modifier.size(18.dp)); Spacer(Modifier.width(5.dp)); Text(mwText(language, "Tout lire", "Clear all", "Bua yoko")) } } }
        // Shown for every load, including the one after clear-all, so the header stays in place
        // while the placeholders appear.
        if (loading.value) item { NotificationSkeleton() }
        // Shown whenever an error is set, whatever the loading state or list. A failed reload
        // keeps the previous notifications, so the banner can sit above stale rows or next to the
        // empty card.
        error.value?.let { message -> item { Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.errorContainer) { Text(message, Modifier.padding(14.dp), color = MaterialTheme.colorScheme.onErrorContainer, fontSize = 13.sp, fontWeight = FontWeight.Medium) } } }
        // Also requires loading to be false, so the empty card never appears at the same time as
        // the skeleton.
        if (!loading.value && notifications.value.isEmpty()) item { Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(24.dp), color = MaterialTheme.colorScheme.surfaceVariant) { Column(Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) { Icon(Icons.Default.NotificationsNone, null, Modifier.size(44.dp), MaterialTheme.colorScheme.primary); Spacer(Modifier.height(10.dp)); Text(mwText(language, "Aucune notification", "No notifications yet", "Nganisa moko ezali te"), fontWeight = FontWeight.Bold, fontSize = 18.sp); Text(mwText(language, "Les mises à jour de réservation et palettes apparaîtront ici.", "Booking, palette, and important updates will appear here.", "Totangi na ba réservation mpe bango ekosimbama awa."), color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center) } } }
        // Reads the list once, so the item count, the keys and the content types all come from the
        // same list in this pass.
        val shown = notifications.value
        items(shown.size, NotificationsScreenItemKeys({ it.id }, shown), NotificationsScreenItemContentTypes(NotificationsScreenNullContentType, shown)) { index ->
            NotificationsScreenItem(shown, index, scope, repository, onBooking, onEvent, language, loading, notifications, error)
        }
    }
}

/**
 * Sets loading for the whole call and clears it on both success and failure. Success replaces the
 * list and clears any earlier error. Failure only sets a message in the chosen language and leaves
 * the list as it was.
 */
internal suspend fun reload(
    loading: MutableState<Boolean>,
    repository: NotificationsRepository,
    notifications: MutableState<List<FenletixNotification>>,
    error: MutableState<String?>,
    language: String,
) { loading.value = true; runCatching { repository.notifications() }.onSuccess { notifications.value = it; error.value = null }.onFailure { error.value = mwText(language, "Impossible de charger les notifications.", "Unable to load notifications.", "Tokoki te kozwa ba notifications.") }; loading.value = false }

/** Placeholder rows shown while the notifications load. */
@Composable
private fun NotificationSkeleton() {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Draws three fixed placeholders, each 76dp tall, in the surface-variant colour at half
        // opacity.
        repeat(3) { Surface(Modifier.fillMaxWidth().height(76.dp), shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {} }
    }
}

/**
 * Tapping anywhere on the card calls onClick; the caller decides what that does.
 */
@Composable
internal fun NotificationCard(notification: FenletixNotification, onClick: () -> Unit) {
    // Types that share an icon are grouped together, and any type not listed here gets the generic
    // bell.
    val icon = when (notification.type) {
        "booking_created" -> Icons.Default.CalendarMonth
        "booking_confirmed" -> Icons.Default.CalendarMonth
        "payment_submitted", "payment_approved" -> Icons.Default.Payments
        "payment_rejected" -> Icons.Default.Payments
        "ticket_created" -> Icons.Default.ConfirmationNumber
        "event_cancelled", "event_updated" -> Icons.Default.Event
        else -> Icons.Default.Notifications
    }
    // Unread cards use a tinted primary container and show a small dot after the title, while read
    // cards use a faint surface variant. The timestamp swaps T for a space and keeps the first 16
    // characters, so a YYYY-MM-DDTHH:MM:SS value shows as YYYY-MM-DD HH:MM; shorter strings are
    // shown whole.
    Surface(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(20.dp), color = if (notification.isRead) MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f) else MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.45f)) { Row(Modifier.padding(16.dp), verticalAlignment = Alignment.Top) { Surface(Modifier.size(44.dp), shape = CircleShape, color = MaterialTheme.colorScheme.surface) { Icon(icon, null, Modifier.padding(10.dp), MaterialTheme.colorScheme.primary) }; Spacer(Modifier.width(12.dp)); Column(Modifier.weight(1f)) { Row(verticalAlignment = Alignment.CenterVertically) { Text(notification.title, Modifier.weight(1f), fontWeight = FontWeight.Bold); if (!notification.isRead) Surface(Modifier.size(8.dp), CircleShape, MaterialTheme.colorScheme.primary) {} }; Spacer(Modifier.height(4.dp)); Text(notification.body, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp); Spacer(Modifier.height(7.dp)); Text(notification.createdAt.replace("T", " ").take(16), color = MaterialTheme.colorScheme.outline, fontSize = 11.sp) } } }
}
