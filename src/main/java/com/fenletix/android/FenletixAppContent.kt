/*
 * Renders the body of whichever bottom tab is selected, passing the shared language and repository
 * to each screen. Every other action is forwarded to caller-owned callbacks, so this composable
 * holds no state of its own. The profile tab's many open actions become calls to the matching
 * setter with true, which hands overlay visibility to the caller. Publishing an event calls
 * bumpAuth and then returns to the home tab.
 */
package com.fenletix.android

import android.content.Context
import android.content.Intent

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier

import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.ui.CreateEventScreen
import com.fenletix.android.ui.EditorialExploreScreen
import com.fenletix.android.ui.EditorialFavoritesScreen
import com.fenletix.android.ui.EditorialHomeScreen
import com.fenletix.android.ui.ProfileActivityScreen

@Composable
internal fun FenletixAppContent(
    padding: PaddingValues,
    language: String,
    repository: FenletixRepository,
    authVersion: Int,
    selected: FenletixTab,
    onSelectTab: (FenletixTab) -> Unit,
    openEvent: (FenletixEvent, FenletixInteractionContext) -> Unit,
    openAuth: () -> Unit,
    bumpAuth: () -> Unit,
    context: Context,
    setTicketsOpen: (Boolean) -> Unit,
    setBookingsOpen: (Boolean) -> Unit,
    setEventsOpen: (Boolean) -> Unit,
    setOrganizerOpen: (Boolean) -> Unit,
    setEditProfileOpen: (Boolean) -> Unit,
    setProfileLinksOpen: (Boolean) -> Unit,
    setNotificationsOpen: (Boolean) -> Unit,
    setSupportOpen: (Boolean) -> Unit,
    setVerificationOpen: (Boolean) -> Unit,
    setSocialOpen: (Pair<String, String>?) -> Unit,
    setAccountSwitcherOpen: (Boolean) -> Unit,
    setPaymentsOpen: (Boolean) -> Unit,
    setLegalOpen: (Boolean) -> Unit,
    setDeletionOpen: (Boolean) -> Unit,
) {
    // Only the bottom value of the padding is applied; the top and side values are not used here.
    Surface(modifier = Modifier.padding(bottom = padding.calculateBottomPadding())) {
        // Recreates the tab content whenever the auth state changes.
        key(authVersion) {
            // Exactly one screen is composed per tab. Because this sits inside key(authVersion), a
            // tab's composition is rebuilt from scratch whenever authVersion changes, even if the
            // same tab stays selected.
            when (selected) {
                FenletixTab.HOME -> EditorialHomeScreen(language, repository, openEvent)
                FenletixTab.EXPLORE -> EditorialExploreScreen(language, repository, openEvent)
                // onPublished calls bumpAuth before onSelectTab(HOME), so the caller sees the auth
                // callback first and then the tab switch.
                FenletixTab.CREATE -> CreateEventScreen(
                    language = language,
                    repository = repository,
                    onAuthenticate = openAuth,
                    onPublished = {
                        bumpAuth()
                        onSelectTab(FenletixTab.HOME)
                    },
                )
                FenletixTab.FAVORITES -> EditorialFavoritesScreen(language, repository, openAuth, openEvent)
                // Each open callback here only ever calls its setter with true; closing these
                // panels is left to the caller. openSocial and openFollowing share one setter and
                // tell their modes apart by the second value of the pair. For example, user "42"
                // opening following sends the pair "42" to "following".
                FenletixTab.PROFILE -> ProfileActivityScreen(
                    language = language,
                    repository = repository,
                    requestAuth = openAuth,
                    openTickets = { setTicketsOpen(true) },
                    openBookings = { setBookingsOpen(true) },
                    openEvents = { setEventsOpen(true) },
                    openOrganizer = { setOrganizerOpen(true) },
                    openEditProfile = { setEditProfileOpen(true) },
                    openProfileLinks = { setProfileLinksOpen(true) },
                    openNotifications = { setNotificationsOpen(true) },
                    openSupport = { setSupportOpen(true) },
                    openVerification = { setVerificationOpen(true) },
                    openSocial = { userId -> setSocialOpen(userId to "followers") },
                    openFollowing = { userId -> setSocialOpen(userId to "following") },
                    shareProfile = { url ->
                        val send = Intent(Intent.ACTION_SEND).apply {
                            // Builds a plain-text ACTION_SEND intent carrying the profile URL. It
                            // is wrapped in a chooser so the user picks the target app. The
                            // chooser title is chosen from the three strings by mwText according
                            // to language.
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, url)
                        }
                        context.startActivity(
                            Intent.createChooser(
                                send,
                                mwText(language, "Partager le profil", "Share profile", "Kabola profil"),
                            ),
                        )
                    },
                    openAccountSwitcher = { setAccountSwitcherOpen(true) },
                    openPayments = { setPaymentsOpen(true) },
                    openLegal = { setLegalOpen(true) },
                    openDeletion = { setDeletionOpen(true) },
                )
            }
        }
    }
}
