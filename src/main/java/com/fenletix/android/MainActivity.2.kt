package com.fenletix.android

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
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
import com.fenletix.android.core.mwText
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.DeepLinkEventRepository
import com.fenletix.android.data.LegalConsentRepository
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixDeepLinkDestination
import com.fenletix.android.data.FenletixDeepLinkRouter
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixPushRoute
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.PendingPushRouteStore
import com.fenletix.android.data.PresenceRepository
import com.fenletix.android.data.TicketRepository
import com.fenletix.android.ui.MandatoryTermsScreen
import com.fenletix.android.ui.PaymentSubmissionSheet
import com.fenletix.android.ui.PremiumEventDetailSheet
import com.fenletix.android.ui.TicketBookingSheet
import com.fenletix.android.ui.TicketDetailSheet
import kotlinx.coroutines.launch

/**
 * Returns null when the "deep_link" extra is missing or blank after trimming. A blank recipient
 * becomes null rather than an empty id.
 */
internal fun Intent.fenletixPushRoute(): FenletixPushRoute? {
    val target = getStringExtra("deep_link")?.trim()?.takeIf(String::isNotEmpty) ?: return null
    return FenletixPushRoute(
        uri = Uri.parse(target),
        recipientUserId = getStringExtra("recipient_user_id")?.trim()?.takeIf(String::isNotEmpty),
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FenletixApp(language: String, pendingDeepLink: Uri? = null, pendingPushRoute: FenletixPushRoute? = null) {
    val repo = remember { FenletixRepository() }
    val ticketsRepo = remember { TicketRepository() }
    val deepLinkRepo = remember { DeepLinkEventRepository() }
    val legalRepo = remember { LegalConsentRepository() }
    val presenceRepo = remember { PresenceRepository() }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val accountSession = remember { AccountSessionStore(context) }
    val pushRouteStore = remember { PendingPushRouteStore(context) }
    var tab by remember { mutableStateOf(FenletixTab.HOME) }
    var authSheet by remember { mutableStateOf(false) }
    var accountsSheet by remember { mutableStateOf(false) }
    // Bumped whenever the active session changes so that keyed effects run again.
    var sessionVersion by remember { mutableIntStateOf(0) }
    // The spinner is needed only when a session exists at start. Signed-out users skip the terms
    // check entirely.
    var checkingLegal by remember { mutableStateOf(repo.isAuthenticated()) }
    var termsRequired by remember { mutableStateOf(false) }
    var selectedEvent by remember { mutableStateOf<FenletixEvent?>(null) }
    var eventContext by remember { mutableStateOf<FenletixInteractionContext?>(null) }
    var selectedProfileId by remember { mutableStateOf<String?>(null) }
    var notice by remember { mutableStateOf<String?>(null) }
    var ticketEvent by remember { mutableStateOf<FenletixEvent?>(null) }
    var confirmedBooking by remember { mutableStateOf<FenletixBooking?>(null) }
    var paymentRequest by remember { mutableStateOf<Pair<FenletixEvent, FenletixBooking>?>(null) }
    var paymentSubmitted by remember { mutableStateOf(false) }
    var ticketsSheet by remember { mutableStateOf(false) }
    var selectedTicket by remember { mutableStateOf<FenletixTicket?>(null) }
    var selectedTicketEvent by remember { mutableStateOf<FenletixEvent?>(null) }
    var bookingsSheet by remember { mutableStateOf(false) }
    var myEventsSheet by remember { mutableStateOf(false) }
    var editProfileSheet by remember { mutableStateOf(false) }
    var languageSheet by remember { mutableStateOf(false) }
    var notificationsSheet by remember { mutableStateOf(false) }
    var helpSheet by remember { mutableStateOf(false) }
    var aboutSheet by remember { mutableStateOf(false) }
    var legalDocument by remember { mutableStateOf<Pair<String, String>?>(null) }
    var settingsSheet by remember { mutableStateOf(false) }
    var privacySheet by remember { mutableStateOf(false) }
    var paymentSheet by remember { mutableStateOf(false) }
    var legalSheet by remember { mutableStateOf(false) }
    var deleteSheet by remember { mutableStateOf(false) }
    var dataSheet by remember { mutableStateOf(false) }
    var selectedGuide by remember { mutableStateOf<FenletixEvent?>(null) }

    // Both fields are cleared together so one event's interaction context never carries over to
    // the next event opened.
    fun clearSelectedEvent() {
        selectedEvent = null
        eventContext = null
    }

    // The context is set before the event so the detail sheet never composes with a stale context.
    fun openEvent(event: FenletixEvent, interactionContext: FenletixInteractionContext? = null) {
        eventContext = interactionContext
        selectedEvent = event
    }

    suspend fun openDeepLink(deepLink: Uri) {
        when (val destination = FenletixDeepLinkRouter.parse(deepLink)) {
            is FenletixDeepLinkDestination.Profile -> selectedProfileId = destination.userId
            is FenletixDeepLinkDestination.Event -> {
                // Any failure in the lookup, not just a missing event, is reported as "not found".
                val event = runCatching { deepLinkRepo.event(destination.eventId) }.getOrNull()
                if (event != null) {
                    openEvent(event)
                } else {
                    notice = mwText(language, "Cet événement est introuvable.", "This event could not be found.", "Évènement oyo ezwami te.")
                }
            }
            is FenletixDeepLinkDestination.Booking -> if (repo.isAuthenticated()) bookingsSheet = true else authSheet = true
            FenletixDeepLinkDestination.Notifications -> if (repo.isAuthenticated()) notificationsSheet = true else authSheet = true
            null -> Unit
        }
    }

    suspend fun openPushRoute(route: FenletixPushRoute) {
        val recipientUserId = route.recipientUserId
        // Only a push that names a recipient other than the active account goes through account
        // switching. A push with no recipient, or with a blank one, opens on whatever account is
        // active.
        if (!recipientUserId.isNullOrBlank() && recipientUserId != accountSession.activeAccountId()) {
            // The notification targets another account: switch to it if it is stored on this device.
            if (accountSession.accounts().none { it.id == recipientUserId }) {
                // The route is stored under its recipient so the sessionVersion effect can replay
                // it once that account is added and becomes active.
                pushRouteStore.save(route.uri.toString(), recipientUserId)
                notice = mwText(language, "Cette notification appartient à un autre compte Fenletix. Ajoute ou reconnecte ce compte pour l’ouvrir.", "This notification belongs to another Fenletix account. Add or sign back into that account to open it.", "Notification oyo ezali ya compte mosusu ya Fenletix. Bakisa to kota lisusu na compte yango mpo na kofungola yango.")
                return
            }
            // A failed switch also keeps the route for later and leaves the current account and
            // its open sheets untouched.
            if (runCatching { accountSession.switchTo(recipientUserId) }.isFailure) {
                pushRouteStore.save(route.uri.toString(), recipientUserId)
                notice = mwText(language, "Impossible de changer de compte pour cette notification.", "Could not switch accounts for this notification.", "Tokoki te kobongola compte mpo na notification oyo.")
                return
            }
            // Bumping the version re-runs the heartbeat, pending-route and terms effects for the
            // new account. The resets below close sheets that hold the previous account's data
            // before the deep link opens.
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
            notificationsSheet = false
        }
        // Runs after any switch so the destination loads as the recipient account. A link the
        // router cannot parse does nothing.
        openDeepLink(route.uri)
    }

    // When a push route is also pending, this link is skipped and the push route's own URI is
    // opened after the account check instead.
    LaunchedEffect(pendingDeepLink) {
        if (pendingPushRoute == null) {
            pendingDeepLink?.let { openDeepLink(it) }
        }
    }

    LaunchedEffect(pendingPushRoute) {
        pendingPushRoute?.let { openPushRoute(it) }
    }

    LaunchedEffect(Unit) {
        // These collectors live as long as this composition, so links and pushes that arrive while
        // the app is open go through the same handlers as launch-time ones.
        FenletixDeepLinkBus.links.collect { openDeepLink(it) }
    }

    LaunchedEffect(Unit) {
        FenletixPushRouteBus.routes.collect { openPushRoute(it) }
    }

    // Runs once at start and again after every session change. A failed heartbeat is ignored, so
    // it never blocks replaying a stored route for the now-active account.
    LaunchedEffect(sessionVersion) {
        if (!repo.isAuthenticated()) return@LaunchedEffect
        runCatching { presenceRepo.heartbeat() }
        pushRouteStore.take(accountSession.activeAccountId())?.let { openPushRoute(it) }
    }

    // Keyed on language too, so the terms check repeats in the new language. A failed check counts
    // as "not required", so an error never locks the user out.
    LaunchedEffect(sessionVersion, language) {
        termsRequired = if (repo.isAuthenticated()) {
            runCatching { legalRepo.requiresAcceptance(language) }.getOrDefault(false)
        } else {
            false
        }
        // Cleared after the first run. Later re-runs update termsRequired without bringing back
        // the full-screen spinner.
        checkingLegal = false
    }

    // Returning early keeps the tabs and every sheet out of the composition until the first terms
    // check finishes.
    if (checkingLegal) {
        Surface(modifier = Modifier.fillMaxSize()) {
            Box(contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        return
    }

    // The terms screen replaces the whole app until it reports acceptance, which clears
    // termsRequired for this session and language.
    if (repo.isAuthenticated() && termsRequired) {
        MandatoryTermsScreen(language) { termsRequired = false }
        return
    }

    // mapOf keeps insertion order, so the bottom bar shows the tabs in the order listed here.
    val items = mapOf(
        FenletixTab.HOME to mwText(language, "Accueil", "Home", "Ebandeli"),
        FenletixTab.EXPLORE to mwText(language, "Explorer", "Explore", "Luka"),
        FenletixTab.CREATE to mwText(language, "Créer", "Create", "Sala"),
        FenletixTab.FAVORITES to mwText(language, "Favoris", "Favorites", "Oyo olingi"),
        FenletixTab.PROFILE to mwText(language, "Profil", "Profile", "Profil"),
    )
    Scaffold(
        bottomBar = {
            NavigationBar {
                items.forEach { (item, label) ->
                    NavigationBarItem(
                        selected = tab == item,
                        onClick = { tab = item },
                        icon = {},
                        label = { Text(label) },
                    )
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        FenletixTabContent(
            language = language,
            repository = repo,
            context = context,
            refreshKey = sessionVersion,
            tab = tab,
            contentPadding = padding,
            onOpenEvent = { event, interactionContext -> openEvent(event, interactionContext) },
            onRequireAuth = { authSheet = true },
            onOpenTickets = { ticketsSheet = true },
            onOpenBookings = { bookingsSheet = true },
            onOpenMyEvents = { myEventsSheet = true },
            onOpenSettings = { settingsSheet = true },
            onEditProfile = { editProfileSheet = true },
            onOpenLanguage = { languageSheet = true },
            onOpenNotifications = { notificationsSheet = true },
            onOpenHelp = { helpSheet = true },
            onOpenAbout = { aboutSheet = true },
            onOpenDocument = { legalDocument = it },
            onOpenAccounts = { accountsSheet = true },
        )
    }

    if (authSheet) {
        ModalBottomSheet(onDismissRequest = { authSheet = false }) {
            AuthSheet(language, repo) {
                authSheet = false
                // After sign-in the version bump re-runs the terms check and replays any push
                // route stored for this account.
                sessionVersion += 1
            }
        }
    }
    if (accountsSheet) {
        ModalBottomSheet(onDismissRequest = { accountsSheet = false }) {
            AccountSwitcherSheet(
                language,
                accountSession,
                onAddAccount = {
                    accountsSheet = false
                    authSheet = true
                },
                onSwitched = {
                    accountsSheet = false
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
                    languageSheet = false
                    notificationsSheet = false
                    helpSheet = false
                    aboutSheet = false
                    legalDocument = null
                    settingsSheet = false
                    privacySheet = false
                    paymentSheet = false
                    legalSheet = false
                    deleteSheet = false
                    dataSheet = false
                    selectedGuide = null
                    tab = FenletixTab.HOME
                    sessionVersion += 1
                },
            )
        }
    }
    if (ticketsSheet) {
        ModalBottomSheet(onDismissRequest = { ticketsSheet = false }) {
            MyTicketsSheet(
                language,
                repo,
                onRequireAuth = { authSheet = true },
                onOpenTicket = { ticket, event ->
                    ticketsSheet = false
                    selectedTicketEvent = event
                    selectedTicket = ticket
                },
            )
        }
    }

    // The first callback replaces the shown ticket with an updated copy. The second closes the
    // sheet and clears both the ticket and its event.
    selectedTicket?.let { ticket ->
        TicketDetailSheet(language, ticket, selectedTicketEvent, ticketsRepo, { selectedTicket = it }, {
            selectedTicket = null
            selectedTicketEvent = null
        })
    }

    if (bookingsSheet) {
        ModalBottomSheet(onDismissRequest = { bookingsSheet = false }) {
            MyBookingsSheet(language, repo, onRequireAuth = { authSheet = true })
        }
    }
    if (myEventsSheet) {
        ModalBottomSheet(onDismissRequest = { myEventsSheet = false }) {
            MyEventsSheet(language, repo) { event ->
                myEventsSheet = false
                openEvent(event)
            }
        }
    }
    if (editProfileSheet) {
        ModalBottomSheet(onDismissRequest = { editProfileSheet = false }) {
            EditProfileSheet(language, repo) {
                editProfileSheet = false
                // The bump makes tab content that takes refreshKey reload with the edited profile.
                sessionVersion += 1
            }
        }
    }
    if (languageSheet) {
        ModalBottomSheet(onDismissRequest = { languageSheet = false }) {
            LanguageSettingsSheet(language) {
                languageSheet = false
                // The bump re-runs the keyed effects, including the terms check, after the
                // language setting changes.
                sessionVersion += 1
            }
        }
    }
    if (notificationsSheet) {
        ModalBottomSheet(onDismissRequest = { notificationsSheet = false }) {
            NotificationsSheet(
                language,
                onOpenEvent = { eventId ->
                    scope.launch {
                        // If the lookup fails, nothing happens and the notifications sheet stays
                        // open.
                        runCatching { deepLinkRepo.event(eventId) }.getOrNull()?.let { event ->
                            notificationsSheet = false
                            openEvent(event)
                        }
                    }
                },
                onOpenBookings = {
                    notificationsSheet = false
                    bookingsSheet = true
                },
            )
        }
    }
    if (helpSheet) {
        ModalBottomSheet(onDismissRequest = { helpSheet = false }) {
            HelpSheet(language)
        }
    }
    if (aboutSheet) {
        ModalBottomSheet(onDismissRequest = { aboutSheet = false }) {
            AboutSheet(language)
        }
    }

    // The pair is destructured as (kind, title). Kind selects the document and title labels the
    // sheet.
    legalDocument?.let { (kind, title) ->
        ModalBottomSheet(onDismissRequest = { legalDocument = null }) {
            AppInfoDocumentSheet(language, title) {
                AppInfoDocument(language, repo, kind)
            }
        }
    }

    if (settingsSheet) {
        ModalBottomSheet(onDismissRequest = { settingsSheet = false }) {
            SettingsSheet(
                language,
                repo,
                onDismiss = { settingsSheet = false },
                onOpenMyEvents = { myEventsSheet = true },
                onOpenPrivacy = { privacySheet = true },
                onOpenGuide = { selectedGuide = it },
                onOpenPayments = { paymentSheet = true },
                onOpenDeletion = { deleteSheet = true },
                onOpenData = { dataSheet = true },
                onOpenLegal = { legalSheet = true },
            )
        }
    }
    if (legalSheet) {
        ModalBottomSheet(onDismissRequest = { legalSheet = false }) {
            LegalInfoSheet(language)
        }
    }
    if (dataSheet) {
        ModalBottomSheet(onDismissRequest = { dataSheet = false }) {
            DataSettingsSheet(language, repo) {
                dataSheet = false
                // The data sheet's callback passes the user on to the delete-data sheet.
                deleteSheet = true
            }
        }
    }
    if (privacySheet) {
        ModalBottomSheet(onDismissRequest = { privacySheet = false }) {
            PrivacySettingsSheet(language, repo)
        }
    }
    if (paymentSheet) {
        ModalBottomSheet(onDismissRequest = { paymentSheet = false }) {
            PaymentMethodsSheet(language, repo)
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

    selectedProfileId?.let { userId ->
        ModalBottomSheet(onDismissRequest = { selectedProfileId = null }) {
            PublicProfileSheet(
                language,
                repo,
                userId,
                onRequireAuth = { authSheet = true },
                onOpenDocument = { legalDocument = it },
                onOpenEvent = { event, interactionContext ->
                    selectedProfileId = null
                    openEvent(event, interactionContext)
                },
            )
        }
    }

    selectedEvent?.let { event ->
        PremiumEventDetailSheet(
            language,
            repo,
            event,
            { authSheet = true },
            {
                // Setting ticketEvent before clearing the selection hands off straight from the
                // detail sheet to the booking sheet.
                ticketEvent = event
                clearSelectedEvent()
            },
            {
                clearSelectedEvent()
                // The version bump refreshes tab content and re-runs the session effects after the
                // detail sheet's action.
                sessionVersion += 1
            },
            { id ->
                clearSelectedEvent()
                selectedProfileId = id
            },
            eventContext ?: FenletixInteractionContext("direct"),
        )
    }
    ticketEvent?.let { event ->
        TicketBookingSheet(language, event, repo, { authSheet = true }, { booking ->
            ticketEvent = null
            // Confirmed bookings are done; anything else still needs a payment proof.
            if (booking.status == "confirmed") {
                // Only the exact status "confirmed" skips payment. Every other status sends the
                // booking to the payment-proof sheet.
                confirmedBooking = booking
            } else {
                paymentRequest = event to booking
            }
        }, { ticketEvent = null })
    }
    paymentRequest?.let { (event, booking) ->
        PaymentSubmissionSheet(language, event, booking, {
            paymentRequest = null
            // The acknowledgement dialog is shown only after a successful submission, not when the
            // sheet is dismissed.
            paymentSubmitted = true
        }, { paymentRequest = null })
    }
    confirmedBooking?.let {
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
