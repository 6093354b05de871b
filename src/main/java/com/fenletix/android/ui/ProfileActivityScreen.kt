/*
 * Shows the signed-in user's profile tab, or a sign-in prompt with an early return when the
 * repository reports no user id. In the signed-in path, the profile, error, stats, links and
 * events live in remembered states that one LaunchedEffect keyed on the user id fills, each load
 * caught on its own. The LazyColumn content and two bottom sheets share those same state holders:
 * settingsOpen and settingsPage drive the settings sheet and its page switching, and linksOpen
 * drives the full links list. recomposeProfileActivityScreen runs the screen again with a stored
 * set of arguments and a given composer.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixProfileLink
import com.fenletix.android.data.FenletixProfileSocialStats
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.ProfileLinksRepository
import java.time.OffsetDateTime

/**
 * The PROFILE tab. Signed out, a sign-in prompt. Signed in, the user's profile: header with bell
 * and gear, avatar, stats, links, edit and share, the organizer surface, tickets and bookings, and
 * the user's events (upcoming soonest first, then past ones latest first).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileActivityScreen(
    language: String,
    repository: FenletixRepository,
    requestAuth: () -> Unit,
    openTickets: () -> Unit,
    openBookings: () -> Unit,
    openEvents: () -> Unit,
    openOrganizer: () -> Unit,
    openEditProfile: () -> Unit,
    openProfileLinks: () -> Unit,
    openNotifications: () -> Unit,
    openSupport: () -> Unit,
    openVerification: () -> Unit,
    openSocial: (String) -> Unit,
    openFollowing: (String) -> Unit,
    shareProfile: (String) -> Unit,
    openAccountSwitcher: () -> Unit,
    // The shell's sheets that the settings hub and its privacy page lead to.
    openPayments: () -> Unit = {},
    openLegal: () -> Unit = {},
    openDeletion: () -> Unit = {},
) {
    // currentUserId picks the branch on every composition; with null the prompt is drawn and the
    // function returns before any remember or effect below runs.
    val userId = repository.currentUserId()
    if (userId == null) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        ) {
            Text(
                mwText(language, "Connecte-toi pour voir ton profil.", "Sign in to see your profile.", "Kota mpo na komona profil na yo."),
                fontSize = 17.sp,
            )
            // requestAuth is only called on tap; the profile branch appears once a later
            // composition reads a non-null id.
            Button(onClick = requestAuth, modifier = Modifier.fillMaxWidth()) { Text(mwText(language, "Se connecter", "Sign in", "Kota")) }
        }
        return
    }
    val context = LocalContext.current
    // Which settings page the sheet shows; it is changed by show below and by the header's gear.
    val settingsPage = remember { mutableStateOf(ProfileSettingsPage.HUB) }
    val settingsOpen = remember { mutableStateOf(false) }
    val profile = remember { mutableStateOf<FenletixProfile?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val stats = remember { mutableStateOf<FenletixProfileSocialStats?>(null) }
    val links = remember { mutableStateOf<List<FenletixProfileLink>>(emptyList()) }
    // Passed to the list content and read at the end of this function; the sheet's own handlers
    // here set it back to false.
    val linksOpen = remember { mutableStateOf(false) }
    val events = remember { mutableStateOf<List<FenletixEvent>>(emptyList()) }
    // Starts true and turns false only after the effect has gone through all four loads in order,
    // so the events part also waits for profile, stats and links.
    val eventsLoading = remember { mutableStateOf(true) }

    // Each part loads on its own, so a failed one leaves the others shown.
    LaunchedEffect(userId) {
        // A null profile is turned into a thrown error so it lands in onFailure with the same
        // code, and an exception without a message falls back to that code too. On failure
        // profile.value keeps whatever it held.
        runCatching { repository.currentProfile() ?: error("PROFILE_NOT_FOUND") }
            .onSuccess { profile.value = it }
            .onFailure { error.value = it.message ?: "PROFILE_NOT_FOUND" }
        // A failed stats load stores null, which also clears stats left from an earlier run of the
        // effect.
        stats.value = runCatching { repository.profileSocialStats(userId) }.getOrNull()
        // A failed links load gives an empty list; a new ProfileLinksRepository is created on each
        // run.
        links.value = runCatching { ProfileLinksRepository().load(userId) }.getOrDefault(emptyList())
        // A failed myEvents call yields no events at all. Within the list, an event goes to
        // upcoming only if its start parses and lies after the current time, which is read again
        // for each event; a start that fails to parse counts as past.
        val (upcoming, past) = runCatching { repository.myEvents() }.getOrDefault(emptyList()).partition { event ->
            runCatching { OffsetDateTime.parse(event.startsAt).isAfter(OffsetDateTime.now()) }.getOrDefault(false)
        }
        // Upcoming events come soonest first, then past ones latest first; both comparators
        // compare the startsAt values as given, not the parsed times.
        events.value = upcoming.sortedWith(ProfileActivityEventStartComparator()) +
            past.sortedWith(ProfileActivityEventStartDescendingComparator())
        // Set only after events holds its final sorted list, so loading never reads as finished
        // while the list is still empty.
        eventsLoading.value = false
    }

    // The list gets the state holders themselves rather than their values, so it reads what the
    // effect writes and shares settingsPage, settingsOpen and linksOpen with the sheets below.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, top = 18.dp, end = 20.dp, bottom = 40.dp),
        content = ProfileActivityListContent(
            language, openNotifications, settingsPage, settingsOpen, profile, error, openOrganizer, repository,
            openEvents, openSocial, openFollowing, stats, links, linksOpen, openEditProfile,
            shareProfile, openTickets, openBookings, events, eventsLoading,
        ),
    )

    // The gear's settings sheet: the hub and the pages it opens. A row that leads out of settings
    // closes the sheet first.
    if (settingsOpen.value) {
        // show switches the page inside the open sheet, so moving between settings pages never
        // closes it.
        fun show(page: ProfileSettingsPage) = { settingsPage.value = page }
        // leave closes the sheet before calling the action, so the shell's sheet or screen opens
        // with settings already dismissed; leave {} only closes it.
        fun leave(open: () -> Unit) = { settingsOpen.value = false; open() }
        // Dismissing only clears settingsOpen; settingsPage keeps the last page shown.
        ModalBottomSheet(onDismissRequest = { settingsOpen.value = false }) {
            when (settingsPage.value) {
                ProfileSettingsPage.HUB -> SettingsActivityScreen(
                    language, profile.value, onClose = leave {}, onProfile = leave(openEditProfile),
                    onVerification = leave(openVerification), onSecurity = show(ProfileSettingsPage.SECURITY),
                    onLanguage = show(ProfileSettingsPage.LANGUAGE), onAppearance = show(ProfileSettingsPage.APPEARANCE),
                    onNotifications = leave(openNotifications), onEvents = leave(openEvents), onTickets = leave(openTickets),
                    onBookings = leave(openBookings), onHelp = show(ProfileSettingsPage.HELP), onAbout = show(ProfileSettingsPage.ABOUT),
                    onSignOut = leave {}, onAccounts = leave(openAccountSwitcher), onPayments = leave(openPayments),
                    onLegal = leave(openLegal),
                )
                // Security is the only page with a child page: its privacy row opens PRIVACY,
                // whose back returns here rather than to the hub.
                ProfileSettingsPage.SECURITY -> SecurityPrivacySettingsScreen(
                    language, onBack = show(ProfileSettingsPage.HUB), onPrivacy = show(ProfileSettingsPage.PRIVACY), onSupport = leave(openSupport),
                )
                // Positional arguments: the first lambda goes back to SECURITY, the second leaves
                // for the deletion sheet.
                ProfileSettingsPage.PRIVACY -> PrivacyInformationSettingsScreen(language, show(ProfileSettingsPage.SECURITY), leave(openDeletion))
                ProfileSettingsPage.LANGUAGE -> LanguageSettingsScreen(language, show(ProfileSettingsPage.HUB))
                ProfileSettingsPage.APPEARANCE -> AppearanceSettingsScreen(language, show(ProfileSettingsPage.HUB))
                ProfileSettingsPage.HELP -> HelpCenterSettingsScreen(language, show(ProfileSettingsPage.HUB), leave(openSupport))
                ProfileSettingsPage.ABOUT -> AboutFenletixSettingsScreen(language, show(ProfileSettingsPage.HUB))
            }
        }
    }

    // The full list of the user's links: each opens in a Custom Tab; the button opens the editor.
    if (linksOpen.value) {
        ModalBottomSheet(onDismissRequest = { linksOpen.value = false }) {
            Column(Modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, bottom = 28.dp)) {
                Text(mwText(language, "Liens", "Links", "Ba liens"), Modifier.padding(12.dp), fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // Lists every loaded link; with an empty list only the title and the manage button
                // show.
                links.value.forEach { link ->
                    ListItem(
                        headlineContent = { Text(link.title, maxLines = 1) },
                        supportingContent = { Text(profileLinkHost(link), maxLines = 1) },
                        leadingContent = { Icon(Icons.Default.Link, contentDescription = null) },
                        modifier = Modifier.clickable {
                            // The sheet is closed first, then the link opens through
                            // openFenletixLink with the composition's context.
                            linksOpen.value = false
                            openFenletixLink(context, link.url)
                        },
                    )
                }
                OutlinedButton(
                    onClick = {
                        linksOpen.value = false
                        openProfileLinks()
                    },
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                ) { Text(mwText(language, "Gérer mes liens", "Manage my links", "Tambwisa ba liens")) }
            }
        }
    }
}

/**
 * Composes the screen again into the given composer with the same arguments: the restart scope
 * that ProfileActivityScreenRecomposeAction and ProfileActivityScreenSkippedRecomposeAction stand for.
 */
@Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
internal fun recomposeProfileActivityScreen(
    language: String,
    repository: FenletixRepository,
    requestAuth: () -> Unit,
    openTickets: () -> Unit,
    openBookings: () -> Unit,
    openEvents: () -> Unit,
    openOrganizer: () -> Unit,
    openEditProfile: () -> Unit,
    openProfileLinks: () -> Unit,
    openNotifications: () -> Unit,
    openSupport: () -> Unit,
    openVerification: () -> Unit,
    openSocial: (String) -> Unit,
    openFollowing: (String) -> Unit,
    shareProfile: (String) -> Unit,
    openAccountSwitcher: () -> Unit,
    changed: Int,
    defaults: Int,
    composer: Composer,
    changedFlags: Int,
) {
    // Only the sixteen screen parameters are passed, so openPayments, openLegal and openDeletion
    // take their empty default lambdas on this path.
    val screen: @Composable () -> Unit = {
        ProfileActivityScreen(
            language, repository, requestAuth, openTickets, openBookings, openEvents, openOrganizer, openEditProfile,
            openProfileLinks, openNotifications, openSupport, openVerification, openSocial, openFollowing, shareProfile,
            openAccountSwitcher,
        )
    }
    (screen as (Composer, Int) -> Unit)(composer, changed or 1)
}
