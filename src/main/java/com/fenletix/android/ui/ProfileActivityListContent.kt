/*
 * Builds the profile screen's lazy list from shared screen state. ProfileActivityListContent holds
 * every state and callback. Because it is a (LazyListScope) -> Unit, it can be handed straight to
 * a lazy list as its content. Each call forwards to profileActivityListContent, which always adds
 * the header item and then exactly one more item chosen from the profile and error states.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixProfileLink
import com.fenletix.android.data.FenletixProfileSocialStats
import com.fenletix.android.data.FenletixRepository

// Forwards the captured screen state together with the list scope to profileActivityListContent.
internal class ProfileActivityListContent(
    private val language: String,
    private val onNotifications: () -> Unit,
    private val settingsPage: MutableState<ProfileSettingsPage>,
    private val settingsOpen: MutableState<Boolean>,
    private val profile: MutableState<FenletixProfile?>,
    private val error: MutableState<String?>,
    private val onOrganizer: () -> Unit,
    private val repository: FenletixRepository,
    private val onEvents: () -> Unit,
    private val onFollowers: (String) -> Unit,
    private val onFollowing: (String) -> Unit,
    private val stats: MutableState<FenletixProfileSocialStats?>,
    private val links: MutableState<List<FenletixProfileLink>>,
    private val linksOpen: MutableState<Boolean>,
    private val onEditProfile: () -> Unit,
    private val onShareProfile: (String) -> Unit,
    private val onTickets: () -> Unit,
    private val onBookings: () -> Unit,
    private val events: MutableState<List<FenletixEvent>>,
    private val eventsLoading: MutableState<Boolean>
) : (LazyListScope) -> Unit {

    /**
     * The argument order must match profileActivityListContent's parameters. Several states and
     * actions share a type, so a swap still compiles but binds the wrong state or action. The
     * scope supplied on each call goes last.
     */
    override fun invoke(scope: LazyListScope) {
        profileActivityListContent(
            language, onNotifications, settingsPage, settingsOpen, profile, error, onOrganizer, repository,
            onEvents, onFollowers, onFollowing, stats, links, linksOpen, onEditProfile,
            onShareProfile, onTickets, onBookings, events, eventsLoading, scope
        )
    }
}

/**
 * The profile list: the header, then the profile once it is read, the error when the read failed,
 * or a progress bar until then.
 */
private fun profileActivityListContent(
    language: String,
    onNotifications: () -> Unit,
    settingsPage: MutableState<ProfileSettingsPage>,
    settingsOpen: MutableState<Boolean>,
    profile: MutableState<FenletixProfile?>,
    error: MutableState<String?>,
    onOrganizer: () -> Unit,
    repository: FenletixRepository,
    onEvents: () -> Unit,
    onFollowers: (String) -> Unit,
    onFollowing: (String) -> Unit,
    stats: MutableState<FenletixProfileSocialStats?>,
    links: MutableState<List<FenletixProfileLink>>,
    linksOpen: MutableState<Boolean>,
    onEditProfile: () -> Unit,
    onShareProfile: (String) -> Unit,
    onTickets: () -> Unit,
    onBookings: () -> Unit,
    events: MutableState<List<FenletixEvent>>,
    eventsLoading: MutableState<Boolean>,
    scope: LazyListScope
) {
    // The header is emitted first on every pass, whatever the load state. A fresh
    // ProfileActivityHeaderItem is built each time, and with() puts it in receiver scope next to
    // the item's LazyItemScope so its extension Content() resolves.
    scope.item { with(ProfileActivityHeaderItem(language, onNotifications, settingsPage, settingsOpen)) { Content() } }
    // Copied to a local because MutableState.value is an interface property that Kotlin cannot
    // smart-cast. The local hands ProfileActivityScreenItem a non-null FenletixProfile.
    val current = profile.value
    // Branches are checked in order, so a loaded profile wins over an error. With the profile and
    // the error both set, the profile is shown. With the profile null and the error set, the error
    // text is shown. With both null, the progress bar is shown.
    when {
        current != null -> scope.item {
            // Receives the captured profile plus the remaining state and callbacks. The stats,
            // links, linksOpen, events and eventsLoading states are passed as MutableState objects
            // rather than their current values.
            ProfileActivityScreenItem(
                current, onOrganizer, language, repository, onEvents, onFollowers, onFollowing, stats, links, linksOpen,
                onEditProfile, onShareProfile, onTickets, onBookings, events, eventsLoading
            )
        }
        // Only whether the error is non-null matters here. Its text is never shown; the user sees
        // the fixed message below in the theme's error color instead.
        error.value != null -> scope.item {
            Text(
                mwText(language, "Impossible de charger ton profil.", "Unable to load your profile.", "Tokoki te kofungola profil na yo."),
                color = MaterialTheme.colorScheme.error
            )
        }
        else -> scope.item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
    }
}
