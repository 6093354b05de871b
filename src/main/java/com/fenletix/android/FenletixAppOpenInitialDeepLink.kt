/*
 * Turns a link the app was started with into the screen it names, by setting Compose state that
 * the caller owns and reads to decide what to show. fenletixAppOpenInitialDeepLink is the start-up
 * entry point and passes the link on to openDeepLink. openDeepLink parses the link and sets the
 * state for the parsed destination. It sets nothing when parsing yields null.
 */
package com.fenletix.android

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.fenletix.android.core.mwText
import com.fenletix.android.data.DeepLinkEventRepository
import com.fenletix.android.data.FenletixDeepLinkDestination
import com.fenletix.android.data.FenletixDeepLinkRouter
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixPushRoute
import com.fenletix.android.data.FenletixRepository

internal suspend fun fenletixAppOpenInitialDeepLink(
    initialPushRoute: FenletixPushRoute?,
    initialUri: Uri?,
    language: String,
    repository: FenletixRepository,
    publicProfileId: MutableState<String?>,
    deepLinkEvents: DeepLinkEventRepository,
    selectedEventContext: MutableState<FenletixInteractionContext?>,
    selectedEvent: MutableState<FenletixEvent?>,
    deepLinkError: MutableState<String?>,
    bookingsOpen: MutableState<Boolean>,
    authOpen: MutableState<Boolean>,
    notificationsOpen: MutableState<Boolean>,
) {
    // When the app was started from a push route, the link is dropped rather than opened as well.
    if (initialPushRoute != null) return
    val uri = initialUri ?: return
    openDeepLink(language, repository, publicProfileId, deepLinkEvents, selectedEventContext, selectedEvent, deepLinkError, bookingsOpen, authOpen, notificationsOpen, uri)
}

/**
 * Opens what a link names: a profile, an event, the bookings or the notifications. The bookings
 * and the notifications ask a signed-out user to sign in first.
 */
internal suspend fun openDeepLink(
    language: String,
    repository: FenletixRepository,
    publicProfileId: MutableState<String?>,
    deepLinkEvents: DeepLinkEventRepository,
    selectedEventContext: MutableState<FenletixInteractionContext?>,
    selectedEvent: MutableState<FenletixEvent?>,
    deepLinkError: MutableState<String?>,
    bookingsOpen: MutableState<Boolean>,
    authOpen: MutableState<Boolean>,
    notificationsOpen: MutableState<Boolean>,
    deepLink: Uri,
) {
    when (val destination = FenletixDeepLinkRouter.parse(deepLink)) {
        is FenletixDeepLinkDestination.Profile -> publicProfileId.value = destination.userId
        is FenletixDeepLinkDestination.Event -> {
            // Any exception from the lookup becomes null, so a failed request shows the same
            // not-found message as a missing event.
            val event = runCatching { deepLinkEvents.event(destination.eventId) }.getOrNull()
            if (event != null) {
                fenletixAppOpenEvent(selectedEventContext, selectedEvent, event)
            } else {
                deepLinkError.value = mwText(language, "Cet événement est introuvable.", "This event could not be found.", "Évènement oyo ezwami te.")
            }
        }
        is FenletixDeepLinkDestination.Booking -> if (repository.isAuthenticated()) bookingsOpen.value = true else authOpen.value = true
        FenletixDeepLinkDestination.Notifications -> if (repository.isAuthenticated()) notificationsOpen.value = true else authOpen.value = true
        // A link the router does not recognise is ignored and shows no error.
        null -> Unit
    }
}
