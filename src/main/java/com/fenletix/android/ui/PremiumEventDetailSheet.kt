/*
 * A modal bottom sheet that shows one event with its details, organizer, media and actions, and
 * records tracking events about how it is used. Dwell timing is shared state among startDwell,
 * stopDwell, the lifecycle observer, the share receiver and the report sheet. dwellStartedAt of 0
 * means no timing is running. startDwell sets it only when the user is signed in, the screen is
 * resumed and no report is open. stopDwell records the elapsed time and resets it to 0. Sharing
 * opens a system chooser whose pick comes back as a broadcast for this event, caught by a receiver
 * that is registered only while the sheet is composed. Like, favorite and report first send
 * signed-out users to onRequireAuth.
 */
package com.fenletix.android.ui

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Sell
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.fenletix.android.core.mwText
import com.fenletix.android.data.EventSocialRepository
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixEventSocialStats
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.TrackingRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** The event's link, in the form the app's link router opens. */
private fun eventLink(event: FenletixEvent) = "https://deeplink.example/event/${event.id}"

/** The broadcast the share chooser sends back, for this event, when a target is picked. */
private fun shareCompletedAction(context: Context, eventId: String) = "${context.packageName}.EVENT_SHARED.$eventId"

/**
 * The event, its media, and what can be done with it: like, save, share, report, see the
 * organizer and book. Dismissing it hands back through onChanged, since a like or a favorite may
 * have changed what the tabs show.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PremiumEventDetailSheet(
    language: String,
    repository: FenletixRepository,
    event: FenletixEvent,
    onRequireAuth: () -> Unit,
    onBook: () -> Unit,
    onChanged: () -> Unit,
    onOpenProfile: (String) -> Unit,
    interactionContext: FenletixInteractionContext,
) {
    // Used to start the chooser, build its PendingIntent and register or unregister the share
    // receiver.
    val context = LocalContext.current
    // Its lifecycle drives the dwell observer, and its lifecycleScope carries the tracking calls.
    val owner = LocalLifecycleOwner.current
    // Tied to the sheet's composition and used for the like and favorite toggles, so those calls
    // are cancelled if the sheet leaves.
    val scope = rememberCoroutineScope()
    // Tracking outlives the sheet, so the dwell that ends when it closes is still recorded.
    val trackingScope = owner.lifecycleScope
    // Remembered without a key, so one instance serves every event this sheet shows.
    val tracking = remember { TrackingRepository() }
    val social = remember { EventSocialRepository() }
    // Keyed on event.id, so opening another event starts from false until the load below answers.
    val favorite = remember(event.id) { mutableStateOf(false) }
    // Guards the save button against a second tap while a toggle runs.
    val favoriteBusy = remember { mutableStateOf(false) }
    // Null until loaded. A failed load also leaves it null.
    val stats = remember(event.id) { mutableStateOf<FenletixEventSocialStats?>(null) }
    val likeBusy = remember { mutableStateOf(false) }
    // Opening the report also pauses dwell timing, and closing it resumes timing.
    val reportOpen = remember { mutableStateOf(false) }
    // Keyed on event.id, so the thank-you line does not carry over to a different event.
    var reported by remember(event.id) { mutableStateOf(false) }
    // Stays null while loading or if the profile call fails. The organizer button then shows a
    // generic label.
    var organizer by remember(event.id) { mutableStateOf<FenletixProfile?>(null) }
    // Dwell: the time the event is looked at, in the foreground, with no report open.
    val active = remember { mutableStateOf(false) }
    // 0 is the "not timing" sentinel checked by startDwell and stopDwell. Any other value is the
    // wall-clock start in milliseconds.
    val dwellStartedAt = remember { mutableStateOf(0L) }
    // Handed to the share receiver, which is given the time of the last share it tracked.
    val lastShareTrackedAt = remember { mutableLongStateOf(0L) }

    // Each of the three loads falls back on its own. A failed favorite check reads as false, and
    // failed stats or profile stay null, so one failure does not block the others.
    LaunchedEffect(event.id) {
        favorite.value = runCatching { repository.isFavorite(event.id) }.getOrDefault(false)
        stats.value = runCatching { social.stats(event.id) }.getOrNull()
        organizer = runCatching { repository.profile(event.organizerId) }.getOrNull()
    }
    // Keyed on owner and event.id. A change of either disposes the old observer, which records the
    // running dwell, and installs a new one.
    DisposableEffect(
        owner, event.id,
        effect = LifecycleObserverEffect(owner, active, repository, reportOpen, dwellStartedAt, trackingScope, tracking, event, interactionContext),
    )
    // Keyed on event.id, so the receiver is re-registered under the new event's action string when
    // the event changes.
    DisposableEffect(
        event.id,
        effect = ReceiverRegistrationEffect(
            event.id, context, repository, trackingScope, lastShareTrackedAt, tracking, event, interactionContext,
            active, reportOpen, dwellStartedAt,
        ),
    )

    // The PendingIntent uses event.id.hashCode() as its request code with FLAG_UPDATE_CURRENT, so
    // reopening the same event reuses and refreshes one PendingIntent. FLAG_MUTABLE lets the
    // chooser fill in the component that was picked.
    fun share() {
        // A plain-text share carrying the title as subject and the title plus the event link as
        // body.
        val send = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, event.title)
            // A newline separates the title from the link, so most targets show the link on its
            // own line.
            putExtra(Intent.EXTRA_TEXT, "${event.title}\n${eventLink(event)}")
        }
        // The chooser reports the picked target to ShareReceiver through this broadcast.
        val chosen = PendingIntent.getBroadcast(
            context,
            event.id.hashCode(),
            Intent(shareCompletedAction(context, event.id)).setPackage(context.packageName),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE,
        )
        // Passing the PendingIntent's sender makes the system send the broadcast only when a
        // target is actually chosen, not when the chooser is dismissed.
        context.startActivity(
            Intent.createChooser(send, mwText(language, "Partager l’événement", "Share event", "Kabola événement"), chosen.intentSender),
        )
    }

    // The sheet does not hide itself. Dismissal only calls onChanged, and the caller decides
    // whether to stop showing it.
    ModalBottomSheet(onDismissRequest = onChanged) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // Drawn at a fixed 210 dp height across the full width.
            FenletixEventArtwork(event, Modifier.fillMaxWidth().height(210.dp))
            Text(event.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            // Empty date or time parts are dropped before joining. With a date but no time only
            // the date shows, without a trailing separator.
            DetailLine(
                Icons.Filled.CalendarMonth,
                listOf(editorialDate(language, event), editorialTime(language, event)).filter { it.isNotEmpty() }.joinToString(" · "),
            )
            // Null or blank parts are dropped and the rest joined with commas. For example, a null
            // venue, a blank address and a city give just the city. When all three are missing,
            // editorialLocation is used instead.
            DetailLine(
                Icons.Filled.Place,
                listOfNotNull(event.venueName, event.addressText, event.city).filter { it.isNotBlank() }.joinToString(", ")
                    .ifEmpty { editorialLocation(event) },
            )
            DetailLine(Icons.Filled.Sell, editorialPrice(language, event))
            // Omitted entirely when the description is null or blank.
            event.description?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyLarge) }
            // Works before the organizer profile has loaded, since it only needs organizerId from
            // the event.
            OutlinedButton(onClick = { onOpenProfile(event.organizerId) }, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Filled.Person, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                // Label falls back from displayName to username, then to the generic text while
                // the profile is unknown.
                Text(
                    organizer?.let { it.displayName ?: it.username }
                        ?: mwText(language, "Voir l’organisateur", "View the organizer", "Tala organisateur"),
                )
            }
            EventDetailMediaGallery(language, event.id)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Signed-out users are sent to onRequireAuth. Otherwise the toggle runs in the
                // sheet scope and likeBusy disables the button meanwhile.
                OutlinedButton(
                    onClick = {
                        if (!repository.isAuthenticated()) onRequireAuth()
                        else scope.launch { toggleLikeAndSync(likeBusy, stats, social, event, tracking, interactionContext) }
                    },
                    modifier = Modifier.semantics { contentDescription = mwText(language, "J’aime", "Like", "Nalingi") },
                    enabled = !likeBusy.value,
                ) {
                    // Reads the stats state, so the count updates when the toggle writes new
                    // stats.
                    LikeCount(stats)
                }
                // Same gating as the like button, with favoriteBusy blocking repeat taps.
                OutlinedButton(
                    onClick = {
                        if (!repository.isAuthenticated()) onRequireAuth()
                        else scope.launch { FavoriteToggleAction(favoriteBusy, favorite, repository, event, tracking, interactionContext).run() }
                    },
                    enabled = !favoriteBusy.value,
                ) {
                    FavoriteIcon(favorite)
                    Spacer(Modifier.width(6.dp))
                    Text(
                        if (favorite.value) mwText(language, "Enregistré", "Saved", "Ebombami")
                        else mwText(language, "Enregistrer", "Save", "Bomba"),
                    )
                }
                // A reference to the local share function, which has no parameters.
                OutlinedButton(onClick = ::share) {
                    Icon(Icons.Filled.Share, contentDescription = null)
                    Spacer(Modifier.width(6.dp))
                    Text(mwText(language, "Partager", "Share", "Kabola"))
                }
            }
            // The booking-start tracking runs in the lifecycle scope and is not awaited, so onBook
            // runs at once and the record survives the sheet closing.
            Button(
                onClick = {
                    trackingScope.launch { BookingStartTracker(tracking, event, interactionContext).run() }
                    onBook()
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
            ) {
                BookTicketsContent(language)
            }
            // Signed-out users are routed to sign-in and no report opens.
            TextButton(
                onClick = {
                    if (!repository.isAuthenticated()) {
                        onRequireAuth()
                    } else {
                        // Set before stopDwell, so nothing can restart timing between the two
                        // steps. startDwell refuses while a report is open.
                        reportOpen.value = true
                        stopDwell(dwellStartedAt, trackingScope, tracking, event, interactionContext)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
            ) {
                ReportEventContent(language)
            }
            // Shown after a report has been submitted for this event, until the event changes.
            if (reported) {
                Text(
                    mwText(language, "Merci, ton signalement a été envoyé.", "Thank you, your report was sent.", "Matondi, signalement na yo etindami."),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }

    // Composed alongside the bottom sheet, and only while reportOpen is true.
    if (reportOpen.value) {
        // Clears reportOpen before startDwell, because startDwell will not start while a report is
        // open. Timing resumes only if the screen is still active and the user is still signed in.
        fun closeReport() {
            reportOpen.value = false
            startDwell(repository, active, reportOpen, dwellStartedAt)
        }
        // Both dismissing and submitting end in closeReport. Submitting also marks the event as
        // reported.
        EventReportSheet(
            language = language,
            event = event,
            onDismiss = ::closeReport,
            onSubmitted = {
                reported = true
                closeReport()
            },
            sourceSection = interactionContext.sourceSection,
            recommendationRequestId = interactionContext.recommendationRequestId,
            algorithmVersion = interactionContext.algorithmVersion,
        )
    }
}

/**
 * One icon-and-text row in the primary colour. The icon has no content description because the
 * text carries the meaning.
 */
@Composable
private fun DetailLine(icon: ImageVector, text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.width(10.dp))
        Text(text, style = MaterialTheme.typography.bodyLarge)
    }
}

/** Starts timing the dwell, if signed in, in the foreground, with no report open and no timing running. */
internal fun startDwell(
    repository: FenletixRepository,
    active: MutableState<Boolean>,
    reportOpen: MutableState<Boolean>,
    dwellStartedAt: MutableState<Long>,
) {
    // All four conditions must hold. The check of dwellStartedAt against 0 keeps a repeated
    // ON_RESUME or closeReport from resetting a timing that is already running.
    if (repository.isAuthenticated() && active.value && !reportOpen.value && dwellStartedAt.value == 0L) {
        // Wall-clock time, so a change of the device clock mid-dwell shifts the measured duration.
        dwellStartedAt.value = System.currentTimeMillis()
    }
}

/** Ends the running timing, if any, and records it (TrackingRepository drops dwells under 5 s). */
private fun stopDwell(
    dwellStartedAt: MutableState<Long>,
    scope: CoroutineScope,
    tracking: TrackingRepository,
    event: FenletixEvent,
    trackingContext: FenletixInteractionContext,
) {
    val startedAt = dwellStartedAt.value
    // No running timing means nothing to record, so a second stopDwell call is harmless.
    if (startedAt == 0L) return
    // Reset before the launch, so an overlapping pause and dispose cannot record the same dwell
    // twice.
    dwellStartedAt.value = 0L
    // Capped at Int.MAX_VALUE (2147483647 ms) so the conversion to Int cannot overflow. A negative
    // gap from a clock change is passed on as is.
    val milliseconds = (System.currentTimeMillis() - startedAt).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
    // Runs in the scope passed in, which is the lifecycle scope, so the record is sent even after
    // the sheet is gone.
    scope.launch { tracking.dwell(event.id, milliseconds, trackingContext) }
}

/** Times the dwell while the screen is resumed; pausing, or leaving the sheet, records it. */
internal fun lifecycleDisposableEffect(
    owner: LifecycleOwner,
    active: MutableState<Boolean>,
    repository: FenletixRepository,
    reportOpen: MutableState<Boolean>,
    dwellStartedAt: MutableState<Long>,
    scope: CoroutineScope,
    tracking: TrackingRepository,
    event: FenletixEvent,
    trackingContext: FenletixInteractionContext,
    effectScope: DisposableEffectScope,
): DisposableEffectResult {
    // Only resume and pause events matter. Other lifecycle events leave the timing unchanged.
    val observer = LifecycleEventObserver { _, lifecycleEvent ->
        when (lifecycleEvent) {
            // active is set first, because startDwell checks it.
            Lifecycle.Event.ON_RESUME -> {
                active.value = true
                startDwell(repository, active, reportOpen, dwellStartedAt)
            }
            // Pausing, for example by leaving the app, ends and records the current dwell. The
            // next resume starts a new one.
            Lifecycle.Event.ON_PAUSE -> {
                active.value = false
                stopDwell(dwellStartedAt, scope, tracking, event, trackingContext)
            }
            else -> Unit
        }
    }
    // A resumed owner replays ON_RESUME to the new observer, which starts the first timing.
    owner.lifecycle.addObserver(observer)
    // Removing the observer first means no late lifecycle event can restart timing after the sheet
    // has recorded its last dwell.
    return effectScope.onDispose {
        owner.lifecycle.removeObserver(observer)
        active.value = false
        stopDwell(dwellStartedAt, scope, tracking, event, trackingContext)
    }
}

/** Registers the ShareReceiver for this event's chooser callback while the sheet is shown. */
internal fun receiverDisposableEffect(
    eventId: String,
    context: Context,
    repository: FenletixRepository,
    scope: CoroutineScope,
    lastShareTrackedAt: MutableLongState,
    tracking: TrackingRepository,
    event: FenletixEvent,
    trackingContext: FenletixInteractionContext,
    active: MutableState<Boolean>,
    reportOpen: MutableState<Boolean>,
    dwellStartedAt: MutableState<Long>,
    effectScope: DisposableEffectScope,
): DisposableEffectResult {
    // Given the same dwell states as the lifecycle observer, plus lastShareTrackedAt and the
    // tracking repository.
    val receiver = ShareReceiver(repository, scope, lastShareTrackedAt, tracking, event, trackingContext, active, reportOpen, dwellStartedAt)
    // Only the app's own PendingIntent sends it, so the receiver is not exported.
    ContextCompat.registerReceiver(context, receiver, IntentFilter(shareCompletedAction(context, eventId)), ContextCompat.RECEIVER_NOT_EXPORTED)
    // Unregisters when the effect is disposed, that is when the sheet leaves or event.id changes,
    // so no receiver outlives the sheet.
    return effectScope.onDispose { context.unregisterReceiver(receiver) }
}
