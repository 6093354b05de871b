package com.fenletix.android

import android.net.Uri
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.DeepLinkEventRepository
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
    // A pending push route takes precedence: when one is present, the initial URI is ignored
    // entirely.
    if (initialPushRoute != null) return
    // With neither a push route nor a URI there is nothing to open.
    val uri = initialUri ?: return
    openDeepLink(language, repository, publicProfileId, deepLinkEvents, selectedEventContext, selectedEvent, deepLinkError, bookingsOpen, authOpen, notificationsOpen, uri)
}
