/*
 * Hosts the Compose app in a single activity and turns each incoming intent into either a push
 * route or a link. A launch intent is read once in onCreate and passed into FenletixApp. Later
 * intents reach the running composition through PushRouteBus and DeepLinkBus, which FenletixApp
 * collects. FenletixApp keeps every tab, sheet and dialog flag as remembered MutableState, and
 * helper content receives the state objects themselves, so their writes land in the same place.
 * Effects keyed on sessionVersion run again after each bump, and until the terms check ends a
 * spinner or the terms screen replaces the whole app.
 */
package com.fenletix.android

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import com.fenletix.android.core.FenletixLanguageStore
import com.fenletix.android.core.mwText
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.DeepLinkEventRepository
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixDeepLinkDestination
import com.fenletix.android.data.FenletixDeepLinkRouter
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixPushRoute
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.LegalConsentRepository
import com.fenletix.android.data.PendingPushRouteStore
import com.fenletix.android.data.PresenceRepository
import com.fenletix.android.data.PushRegistrationRepository
import com.fenletix.android.data.TicketRepository
import com.fenletix.android.ui.AppInfoDocument
import com.fenletix.android.ui.AppInfoDocumentSheet
import com.fenletix.android.ui.DeleteDataSheet
import com.fenletix.android.ui.EntryScannerScreen
import com.fenletix.android.ui.EventGuideSheet
import com.fenletix.android.ui.EventTeamScreen
import com.fenletix.android.ui.LegalInfoSheet
import com.fenletix.android.ui.MandatoryTermsScreen
import com.fenletix.android.ui.MyBookingsScreen
import com.fenletix.android.ui.MyEventsScreen
import com.fenletix.android.ui.MyTeamAccessScreen
import com.fenletix.android.ui.OrganizerBookingsScreen
import com.fenletix.android.ui.OrganizerDashboardScreen
import com.fenletix.android.ui.OrganizerPaymentsScreen
import com.fenletix.android.ui.OrganizerRevenueScreen
import com.fenletix.android.ui.PaymentMethodsSheet
import com.fenletix.android.ui.PaymentSubmissionSheet
import com.fenletix.android.ui.PremiumEventDetailSheet
import com.fenletix.android.ui.PublicProfileScreen
import com.fenletix.android.ui.SocialConnectionsScreen
import com.fenletix.android.ui.SupportCenterScreen
import com.fenletix.android.ui.TicketBookingSheet
import com.fenletix.android.ui.TicketDetailSheet
import com.fenletix.android.ui.VerificationScreen
import com.fenletix.android.ui.theme.FenletixTheme
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * onNewIntent runs only when an existing instance is reused, for example when
 * PasswordRecoveryActivity starts this activity with CLEAR_TOP and SINGLE_TOP while it is already
 * in the task.
 */
class MainActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Computed once per onCreate from the current intent, before composition starts. It is
        // null unless the intent carries a non-blank deep_link extra.
        val initialPush = intent?.fenletixPushRoute()
        setContent {
            // The store is remembered across recompositions, but activeCode() is called on each
            // one, so the language passed down is read again whenever this content recomposes.
            val store = remember { FenletixLanguageStore(applicationContext) }
            FenletixTheme {
                // intent?.data is read during composition, and Compose does not observe the
                // activity's intent. A link that arrives later therefore has to go through
                // DeepLinkBus; setIntent alone never recomposes this call.
                FenletixApp(
                    store.activeCode(),
                    intent?.data,
                    initialPush,
                )
            }
        }
    }

    /**
     * Remember the new intent and route it: a push route goes through
     * PushRouteBus, anything else is treated as a link and goes through
     * DeepLinkBus.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // A push route takes priority. An intent with a non-blank deep_link extra is never treated
        // as a plain link, even if it also carries data.
        val push = intent.fenletixPushRoute()
        if (push != null) {
            PushRouteBus.emit(push)
        } else {
            // intent.data may be null, for example for the bare intent PasswordRecoveryActivity
            // sends back, and DeepLinkBus.emit drops null. The bus has no replay, so a link
            // emitted while no collector is active is lost.
            DeepLinkBus.emit(intent.data)
        }
    }
}

/**
 * Builds a route only from the extras. Example: a deep_link of "   " trims to "" and gives null. A
 * recipient_user_id of "  " also becomes null, which leaves the route tied to no account.
 */
internal fun Intent.fenletixPushRoute(): FenletixPushRoute? {
    val target = getStringExtra("deep_link")?.trim()?.takeIf(String::isNotEmpty) ?: return null
    return FenletixPushRoute(
        uri = Uri.parse(target),
        recipientUserId = getStringExtra("recipient_user_id")?.trim()?.takeIf(String::isNotEmpty),
    )
}

/**
 * Root composable. Its three parameters only feed the start-up effects keyed on them. The opt-in
 * covers the experimental Material 3 APIs used here, such as ModalBottomSheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FenletixApp(language: String, pendingDeepLink: Uri? = null, pendingPushRoute: FenletixPushRoute? = null) {
    // Repositories and stores are remembered, so each one is created once for this composition and
    // shared by every effect, sheet and dialog below.
    val repo = remember { FenletixRepository() }
    val ticketsRepo = remember { TicketRepository() }
    val deepLinkRepo = remember { DeepLinkEventRepository() }
    val legalRepo = remember { LegalConsentRepository() }
    val presenceRepo = remember { PresenceRepository() }
    val context = LocalContext.current
    val pushRepo = remember { PushRegistrationRepository(context) }
    // Scope bound to FenletixApp's composition; here only the notifications sheet receives it.
    val scope = rememberCoroutineScope()
    val accountSession = remember { AccountSessionStore(context) }
    val pushRouteStore = remember { PendingPushRouteStore(context) }
    // The states that the sheet contents share are held as MutableState objects; FenletixApp reads
    // and writes them through their delegates.
    val tabState = remember { mutableStateOf(FenletixTab.HOME) }
    var tab by tabState
    val authSheetState = remember { mutableStateOf(false) }
    var authSheet by authSheetState
    val accountsSheetState = remember { mutableStateOf(false) }
    var accountsSheet by accountsSheetState
    // Bumped whenever the active session changes so that keyed effects run again.
    val sessionVersionState = remember { mutableIntStateOf(0) }
    var sessionVersion by sessionVersionState
    // Starts true only when a session already exists, so an anonymous start never shows the
    // spinner. The legal effect sets it to false after its first run, and nothing sets it to true
    // again, so later session changes never bring the spinner back.
    var checkingLegal by remember { mutableStateOf(repo.isAuthenticated()) }
    var termsRequired by remember { mutableStateOf(false) }
    val selectedEventState = remember { mutableStateOf<FenletixEvent?>(null) }
    var selectedEvent by selectedEventState
    val eventContextState = remember { mutableStateOf<FenletixInteractionContext?>(null) }
    var eventContext by eventContextState
    val selectedProfileIdState = remember { mutableStateOf<String?>(null) }
    var selectedProfileId by selectedProfileIdState
    val noticeState = remember { mutableStateOf<String?>(null) }
    var notice by noticeState
    val ticketEventState = remember { mutableStateOf<FenletixEvent?>(null) }
    var ticketEvent by ticketEventState
    val confirmedBookingState = remember { mutableStateOf<FenletixBooking?>(null) }
    var confirmedBooking by confirmedBookingState
    // Holds an event and a booking that still need a payment proof. TicketBookingSheet sets it for
    // any booking whose status is not "confirmed".
    val paymentRequestState = remember { mutableStateOf<Pair<FenletixEvent, FenletixBooking>?>(null) }
    var paymentRequest by paymentRequestState
    // Shows the "payment submitted" dialog. It is not passed to any helper, so only the payment
    // sheet callback below sets it.
    var paymentSubmitted by remember { mutableStateOf(false) }
    val ticketsSheetState = remember { mutableStateOf(false) }
    var ticketsSheet by ticketsSheetState
    val selectedTicketState = remember { mutableStateOf<FenletixTicket?>(null) }
    var selectedTicket by selectedTicketState
    val selectedTicketEventState = remember { mutableStateOf<FenletixEvent?>(null) }
    var selectedTicketEvent by selectedTicketEventState
    val bookingsSheetState = remember { mutableStateOf(false) }
    var bookingsSheet by bookingsSheetState
    val myEventsSheetState = remember { mutableStateOf(false) }
    var myEventsSheet by myEventsSheetState
    val editProfileSheetState = remember { mutableStateOf(false) }
    var editProfileSheet by editProfileSheetState
    val notificationsSheetState = remember { mutableStateOf(false) }
    var notificationsSheet by notificationsSheetState
    // Holds the document kind and title that LegalInfoSheet picks. Null hides the document sheet.
    var legalDocument by remember { mutableStateOf<Pair<String, String>?>(null) }
    var paymentSheet by remember { mutableStateOf(false) }
    var legalSheet by remember { mutableStateOf(false) }
    var deleteSheet by remember { mutableStateOf(false) }
    // Holds the event whose guide was picked in PaymentMethodsSheet. Null hides the guide sheet.
    var selectedGuide by remember { mutableStateOf<FenletixEvent?>(null) }
    // The sheets opened from the profile tab and the organizer dashboard.
    val profileLinksSheet = remember { mutableStateOf(false) }
    val supportSheet = remember { mutableStateOf(false) }
    val verificationSheet = remember { mutableStateOf(false) }
    val socialList = remember { mutableStateOf<Pair<String, String>?>(null) }
    val organizerSheet = remember { mutableStateOf(false) }
    val organizerBookingsSheet = remember { mutableStateOf(false) }
    val organizerPaymentsSheet = remember { mutableStateOf(false) }
    val organizerAnalyticsSheet = remember { mutableStateOf(false) }
    val scannerSheet = remember { mutableStateOf(false) }
    val teamAccessSheet = remember { mutableStateOf(false) }
    // Holds the event whose team sheet is open, set from the organizer dashboard. Null hides that
    // sheet.
    val teamEvent = remember { mutableStateOf<FenletixEvent?>(null) }

    // Clears the event and its interaction context together, so a later openEvent without a
    // context never inherits a stale one.
    fun clearSelectedEvent() {
        selectedEvent = null
        eventContext = null
    }

    // Writes the context before the event, so the detail sheet, which appears once selectedEvent
    // is non-null, reads the matching context. A null context falls back to "direct" there.
    fun openEvent(event: FenletixEvent, interactionContext: FenletixInteractionContext? = null) {
        eventContext = interactionContext
        selectedEvent = event
    }

    // Local one-argument wrapper. The call inside resolves to the top-level openDeepLink overload,
    // which receives the language, the repositories and the shared MutableState objects it may
    // write.
    suspend fun openDeepLink(deepLink: Uri) = openDeepLink(
        language, repo, selectedProfileIdState, deepLinkRepo, eventContextState, selectedEventState, noticeState,
        bookingsSheetState, authSheetState, notificationsSheetState, deepLink,
    )

    // Makes the route's recipient the active account first, when needed. Example: recipient "u2"
    // while "u1" is active and u2 is stored on the device; switchTo succeeds, sessionVersion goes
    // up, the views below are reset, and the link opens for u2. A null or blank recipient, or one
    // that is already active, goes straight to openDeepLink.
    suspend fun openPushRoute(route: FenletixPushRoute) {
        val recipientUserId = route.recipientUserId
        if (!recipientUserId.isNullOrBlank() && recipientUserId != accountSession.activeAccountId()) {
            // The notification targets another account: switch to it if it is stored on this device.
            if (accountSession.accounts().none { it.id == recipientUserId }) {
                // The saved route comes back through pushRouteStore.consume() in the
                // sessionVersion effect. That effect feeds it to openPushRoute again, so the same
                // account check is repeated after the account is added or signed back in.
                pushRouteStore.save(route.uri.toString(), recipientUserId)
                notice = mwText(language, "Cette notification appartient à un autre compte Fenletix. Ajoute ou reconnecte ce compte pour l’ouvrir.", "This notification belongs to another Fenletix account. Add or sign back into that account to open it.", "Notification oyo ezali ya compte mosusu ya Fenletix. Bakisa to kota lisusu na compte yango mpo na kofungola yango.")
                return
            }
            // runCatching turns any exception from switchTo into a failure. The route is then
            // saved in the same way as for an unknown account.
            if (runCatching { accountSession.switchTo(recipientUserId) }.isFailure) {
                pushRouteStore.save(route.uri.toString(), recipientUserId)
                notice = mwText(language, "Impossible de changer de compte pour cette notification.", "Could not switch accounts for this notification.", "Tokoki te kobongola compte mpo na notification oyo.")
                return
            }
            // Bumping sessionVersion reruns the effects keyed on it for the new account. The
            // resets that follow close the selections and sheets opened before the switch; the
            // selected tab is kept.
            sessionVersion += 1
            clearSelectedEvent()
            selectedProfileId = null
            ticketEvent = null
            confirmedBooking = null
            paymentRequest = null
            ticketsSheet = false
            selectedTicket = null
            bookingsSheet = false
            myEventsSheet = false
            editProfileSheet = false
            profileLinksSheet.value = false
            notificationsSheet = false
            supportSheet.value = false
            verificationSheet.value = false
            socialList.value = null
            organizerSheet.value = false
            organizerBookingsSheet.value = false
            organizerPaymentsSheet.value = false
            organizerAnalyticsSheet.value = false
            scannerSheet.value = false
            teamAccessSheet.value = false
            teamEvent.value = null
            paymentSheet = false
            deleteSheet = false
        }
        // Reached when there is no recipient to switch to, or after a successful switch.
        openDeepLink(route.uri)
    }

    // Keyed on the launch link, so it runs once for each value of that link. It receives the
    // launch push route as well, together with the shared states.
    LaunchedEffect(pendingDeepLink) {
        fenletixAppOpenInitialDeepLink(
            pendingPushRoute, pendingDeepLink, language, repo, selectedProfileIdState, deepLinkRepo, eventContextState,
            selectedEventState, noticeState, bookingsSheetState, authSheetState, notificationsSheetState,
        )
    }

    // Sends the launch push route through the same account check used for routes that arrive
    // later. A null route does nothing.
    LaunchedEffect(pendingPushRoute) {
        pendingPushRoute?.let { openPushRoute(it) }
    }

    // Collects for as long as FenletixApp stays composed, including while the spinner or the terms
    // screen is shown, because the effects are declared before those early returns. collect waits
    // for each suspending openDeepLink, so links are handled one at a time.
    LaunchedEffect(Unit) {
        DeepLinkBus.links.collect { openDeepLink(it) }
    }

    // Each route, including any account switch it triggers, finishes before the next one is taken.
    // While one is in progress, up to eight more can wait in the bus buffer.
    LaunchedEffect(Unit) {
        PushRouteBus.routes.collect { openPushRoute(it) }
    }

    // Runs once at start and again after every session change. A failed heartbeat is ignored, so
    // it never blocks replaying a stored route for the now-active account. The push token is then
    // registered for that account; without Firebase that fails and is ignored too.
    LaunchedEffect(sessionVersion) {
        // Signed-out sessions skip every step below. A later sessionVersion bump after sign-in
        // runs them.
        if (!repo.isAuthenticated()) return@LaunchedEffect
        runCatching { presenceRepo.touch() }
        // Runs after the heartbeat, so the stored route is replayed only once a signed-in session
        // has been confirmed for this run.
        pushRouteStore.consume()?.let { openPushRoute(it) }
        runCatching { pushRepo.registerCurrentUser(FirebaseMessaging.getInstance().token.await()) }
    }

    // Also keyed on language, because hasAcceptedAll takes the language, so the check runs again
    // when the language changes.
    LaunchedEffect(sessionVersion, language) {
        termsRequired = if (repo.isAuthenticated()) {
            // A failed check counts as accepted: getOrDefault gives false, so an error never holds
            // the user on the terms screen.
            runCatching { !legalRepo.hasAcceptedAll(language) }.getOrDefault(false)
        } else {
            false
        }
        // Set after the first result, whichever branch ran, and this ends the spinner.
        checkingLegal = false
    }

    // Returning here skips the scaffold, every sheet and every dialog, including notice, until the
    // check finishes. The effects above keep running.
    if (checkingLegal) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Box(contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        return
    }

    // Authentication is checked again at composition, so signing out hides the terms screen even
    // before the effect resets termsRequired. Accepting clears only the local flag; the next rerun
    // of the effect asks the repository again.
    if (repo.isAuthenticated() && termsRequired) {
        MandatoryTermsScreen(language) { termsRequired = false }
        return
    }

    // Maps each tab to its label. Each mwText call receives the active language code and three
    // wordings.
    val items = mapOf(
        FenletixTab.HOME to mwText(language, "Accueil", "Home", "Ebandeli"),
        FenletixTab.EXPLORE to mwText(language, "Explorer", "Explore", "Luka"),
        FenletixTab.CREATE to mwText(language, "Créer", "Create", "Sala"),
        FenletixTab.FAVORITES to mwText(language, "Favoris", "Favorites", "Oyo olingi"),
        FenletixTab.PROFILE to mwText(language, "Profil", "Profile", "Profil"),
    )
    // The bottom bar gets tabState itself, so it can switch tabs. The content gets current values
    // plus a setter for each sheet flag, so a tab can open sheets without holding any of this
    // state.
    Scaffold(
        bottomBar = { FenletixAppBottomBar(tabState, items) },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        FenletixAppContent(
            padding = padding,
            language = language,
            repository = repo,
            authVersion = sessionVersion,
            selected = tab,
            onSelectTab = { tab = it },
            openEvent = { event, interactionContext -> openEvent(event, interactionContext) },
            openAuth = { authSheet = true },
            bumpAuth = { sessionVersion += 1 },
            context = context,
            setTicketsOpen = { ticketsSheet = it },
            setBookingsOpen = { bookingsSheet = it },
            setEventsOpen = { myEventsSheet = it },
            setOrganizerOpen = { organizerSheet.value = it },
            setEditProfileOpen = { editProfileSheet = it },
            setProfileLinksOpen = { profileLinksSheet.value = it },
            setNotificationsOpen = { notificationsSheet = it },
            setSupportOpen = { supportSheet.value = it },
            setVerificationOpen = { verificationSheet.value = it },
            setSocialOpen = { socialList.value = it },
            setAccountSwitcherOpen = { accountsSheet = it },
            setPaymentsOpen = { paymentSheet = it },
            setLegalOpen = { legalSheet = it },
            setDeletionOpen = { deleteSheet = it },
        )
    }

    // The sheets below are composed after the scaffold, each one only while its flag or value is
    // set. Dismissing a sheet resets that flag.
    if (authSheet) {
        // AuthSheetContent returns content that is then invoked with the sheet's own receiver.
        // Passing authSheetState and sessionVersionState lets it close the sheet and bump the
        // session.
        ModalBottomSheet(onDismissRequest = { authSheet = false }) { AuthSheetContent(language, repo, authSheetState, sessionVersionState)(this) }
    }
    if (accountsSheet) {
        ModalBottomSheet(onDismissRequest = { accountsSheet = false }) {
            // Receives nearly every shared state object, plus the tab and session version states,
            // so any reset or bump it makes writes FenletixApp's own values.
            AccountSwitcherContent(
                language, accountSession, accountsSheetState, authSheetState, selectedEventState, eventContextState,
                selectedProfileIdState, ticketEventState, confirmedBookingState, paymentRequestState, ticketsSheetState,
                selectedTicketState, bookingsSheetState, myEventsSheetState, editProfileSheetState, profileLinksSheet,
                notificationsSheetState, supportSheet, verificationSheet, socialList, organizerSheet, organizerBookingsSheet,
                organizerPaymentsSheet, organizerAnalyticsSheet, scannerSheet, teamAccessSheet, teamEvent, sessionVersionState, tabState,
            )(this)
        }
    }
    if (ticketsSheet) {
        ModalBottomSheet(onDismissRequest = { ticketsSheet = false }) {
            // selectedTicketEventState and selectedTicketState are the same states that
            // TicketDetailSheet below reads.
            MyTicketsContent(language, repo, authSheetState, ticketsSheetState, selectedTicketEventState, selectedTicketState)(this)
        }
    }

    // Not wrapped in a ModalBottomSheet here. The first callback stores the ticket passed back;
    // the second closes the sheet and forgets the ticket's event.
    selectedTicket?.let { ticket ->
        TicketDetailSheet(language, ticket, selectedTicketEvent, ticketsRepo, { selectedTicket = it }, {
            selectedTicket = null
            selectedTicketEvent = null
        })
    }

    if (bookingsSheet) {
        ModalBottomSheet(onDismissRequest = { bookingsSheet = false }) {
            // Signing in from here sets authSheet while bookingsSheet stays set.
            MyBookingsScreen(language, repo, onAuthenticate = { authSheet = true })
        }
    }
    if (myEventsSheet) {
        ModalBottomSheet(onDismissRequest = { myEventsSheet = false }) {
            MyEventsScreen(language, repo) { event ->
                myEventsSheet = false
                openEvent(event)
            }
        }
    }
    // Closing the editor bumps the version, so tab content that takes refreshKey reloads with the
    // edited profile.
    if (editProfileSheet) {
        ModalBottomSheet(onDismissRequest = { editProfileSheet = false }) {
            // Content() is called inside with(...), so it has the content object as a receiver in
            // addition to the sheet's scope.
            with(EditProfileContent(language, repo, editProfileSheetState, sessionVersionState)) { Content() }
        }
    }
    if (profileLinksSheet.value) {
        ModalBottomSheet(onDismissRequest = { profileLinksSheet.value = false }) {
            with(ProfileLinksContent(language, profileLinksSheet, sessionVersionState)) { Content() }
        }
    }
    if (notificationsSheet) {
        ModalBottomSheet(onDismissRequest = { notificationsSheet = false }) {
            // Receives FenletixApp's coroutine scope for launching work, plus the event, context
            // and bookings states, which it may write.
            with(NotificationsContent(language, scope, deepLinkRepo, notificationsSheetState, eventContextState, selectedEventState, bookingsSheetState)) {
                Content()
            }
        }
    }
    if (supportSheet.value) {
        ModalBottomSheet(onDismissRequest = { supportSheet.value = false }) {
            SupportCenterScreen(language, onBack = { supportSheet.value = false })
        }
    }
    if (verificationSheet.value) {
        ModalBottomSheet(onDismissRequest = { verificationSheet.value = false }) {
            VerificationScreen(language)
        }
    }
    // The pair is the user's id and the list: "followers" or "following".
    socialList.value?.let { (userId, kind) ->
        ModalBottomSheet(onDismissRequest = { socialList.value = null }) {
            // A tapped profile opens in the list's own sheet.
            SocialConnectionsScreen(language, repo, userId, kind, onProfile = {})
        }
    }
    // onEvents closes the dashboard and opens My events. Every other action opens its own sheet
    // while organizerSheet stays set, and onTeam does so by setting teamEvent.
    if (organizerSheet.value) {
        ModalBottomSheet(onDismissRequest = { organizerSheet.value = false }) {
            OrganizerDashboardScreen(
                language,
                repo,
                onEvents = {
                    organizerSheet.value = false
                    myEventsSheet = true
                },
                onBookings = { organizerBookingsSheet.value = true },
                onTeam = { teamEvent.value = it },
                onPayments = { organizerPaymentsSheet.value = true },
                onScanner = { scannerSheet.value = true },
                onMyTeamAccess = { teamAccessSheet.value = true },
                onAnalytics = { organizerAnalyticsSheet.value = true },
            )
        }
    }
    if (organizerAnalyticsSheet.value) {
        ModalBottomSheet(onDismissRequest = { organizerAnalyticsSheet.value = false }) {
            OrganizerRevenueScreen(language)
        }
    }
    teamEvent.value?.let { event ->
        ModalBottomSheet(onDismissRequest = { teamEvent.value = null }) {
            EventTeamScreen(language, repo, event)
        }
    }
    if (teamAccessSheet.value) {
        ModalBottomSheet(onDismissRequest = { teamAccessSheet.value = false }) {
            // Shares scannerSheet with the dashboard, so both places open the same scanner sheet.
            MyTeamAccessScreen(language, repo, onScanner = { scannerSheet.value = true })
        }
    }
    if (scannerSheet.value) {
        ModalBottomSheet(onDismissRequest = { scannerSheet.value = false }) {
            EntryScannerScreen(language)
        }
    }
    if (organizerBookingsSheet.value) {
        ModalBottomSheet(onDismissRequest = { organizerBookingsSheet.value = false }) {
            OrganizerBookingsScreen(language, repo)
        }
    }
    if (organizerPaymentsSheet.value) {
        ModalBottomSheet(onDismissRequest = { organizerPaymentsSheet.value = false }) {
            OrganizerPaymentsScreen(language, repo)
        }
    }

    // kind is passed to AppInfoDocument, and title heads the sheet. LegalInfoSheet stays open
    // beneath while legalSheet is set.
    legalDocument?.let { (kind, title) ->
        ModalBottomSheet(onDismissRequest = { legalDocument = null }) {
            AppInfoDocumentSheet(language, title) {
                AppInfoDocument(language, repo, kind)
            }
        }
    }
    if (legalSheet) {
        ModalBottomSheet(onDismissRequest = { legalSheet = false }) {
            LegalInfoSheet(language) { legalDocument = it }
        }
    }
    if (paymentSheet) {
        ModalBottomSheet(onDismissRequest = { paymentSheet = false }) {
            // Picking a guide sets selectedGuide, which opens the guide sheet further down.
            PaymentMethodsSheet(language, repo) { selectedGuide = it }
        }
    }
    if (deleteSheet) {
        ModalBottomSheet(onDismissRequest = { deleteSheet = false }) {
            DeleteDataSheet(language)
        }
    }

    selectedGuide?.let { guide ->
        ModalBottomSheet(onDismissRequest = { selectedGuide = null }) {
            EventGuideSheet(language, repo, guide)
        }
    }

    // The followers and following actions set socialList while selectedProfileId stays set.
    // Choosing an event closes the profile first and then opens the event.
    selectedProfileId?.let { userId ->
        ModalBottomSheet(onDismissRequest = { selectedProfileId = null }) {
            PublicProfileScreen(
                language,
                repo,
                userId,
                onAuthenticate = { authSheet = true },
                onFollowers = { socialList.value = userId to "followers" },
                onFollowing = { socialList.value = userId to "following" },
                onEvent = { event ->
                    selectedProfileId = null
                    openEvent(event)
                },
            )
        }
    }

    // The callbacks, in order: the first asks for sign-in; the second hands the event to the
    // booking sheet and closes the detail; the third closes the detail and bumps sessionVersion;
    // the fourth closes the detail and opens a profile by id.
    selectedEvent?.let { event ->
        PremiumEventDetailSheet(
            language,
            repo,
            event,
            { authSheet = true },
            {
                // event is the let parameter, so clearing the selection afterwards does not change
                // the value kept in ticketEvent.
                ticketEvent = event
                clearSelectedEvent()
            },
            {
                clearSelectedEvent()
                // The bump reruns every effect keyed on sessionVersion, the legal check included.
                sessionVersion += 1
            },
            { id ->
                clearSelectedEvent()
                selectedProfileId = id
            },
            eventContext ?: FenletixInteractionContext("direct"),
        )
    }
    // The booking sheet closes before the result is stored. Example: status "pending" pairs the
    // event and the booking into paymentRequest, which opens PaymentSubmissionSheet. The last
    // callback only closes the sheet.
    ticketEvent?.let { event ->
        TicketBookingSheet(language, event, repo, { authSheet = true }, { booking ->
            ticketEvent = null
            // Confirmed bookings are done; anything else still needs a payment proof.
            if (booking.status == "confirmed") {
                confirmedBooking = booking
            } else {
                paymentRequest = event to booking
            }
        }, { ticketEvent = null })
    }
    paymentRequest?.let { (event, booking) ->
        PaymentSubmissionSheet(language, event, booking, {
            // Submitting clears the request, then raises the "submitted" dialog. Dismissing only
            // clears the request.
            paymentRequest = null
            paymentSubmitted = true
        }, { paymentRequest = null })
    }
    confirmedBooking?.let {
        // Its button closes the dialog and opens the tickets sheet, where the new ticket can be
        // picked.
        AlertDialog(
            onDismissRequest = { confirmedBooking = null },
            confirmButton = {
                TextButton(onClick = {
                    confirmedBooking = null
                    ticketsSheet = true
                }) {
                    Text(mwText(language, "Voir mon billet", "View my ticket", "Tala tike na ngai"))
                }
            },
            title = { Text(mwText(language, "Réservation confirmée", "Booking confirmed", "Réservation endimami")) },
            text = { Text(mwText(language, "Ton billet est prêt.", "Your ticket is ready.", "Tike na yo ezali prêt.")) },
        )
    }
    if (paymentSubmitted) {
        AlertDialog(
            onDismissRequest = { paymentSubmitted = false },
            confirmButton = {
                TextButton(onClick = { paymentSubmitted = false }) {
                    Text(mwText(language, "Compris", "Got it", "Nayebi"))
                }
            },
            title = { Text(mwText(language, "Paiement envoyé", "Payment submitted", "Mbongo etindami")) },
            text = { Text(mwText(language, "Ta preuve de paiement sera vérifiée.", "Your payment proof will be reviewed.", "Bakotala preuve ya mbongo na yo.")) },
        )
    }
    // openPushRoute builds its notice text with mwText. Only the "OK" button and the title here
    // are fixed strings.
    notice?.let { message ->
        AlertDialog(
            onDismissRequest = { notice = null },
            confirmButton = {
                TextButton(onClick = { notice = null }) {
                    Text("OK")
                }
            },
            title = { Text("Fenletix") },
            text = { Text(message) },
        )
    }
}
