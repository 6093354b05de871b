/*
 * Builds the settings detail screens and the bodies of the settings bottom sheets with Jetpack
 * Compose. Full screens put their content under SettingsDetailHeader and hand navigation back
 * through callbacks, while sheet bodies are laid out by SettingsSheetColumn. The language and
 * appearance screens write the choice to a store and then restart the hosting Activity, which
 * findActivity finds. Data-backed sheets load through produceState with runCatching, so a failed
 * call becomes an empty list; where the initial value is null, null means still loading and shows
 * a spinner. Both legal composables get their list through legalDocuments, and each call site
 * makes its own repository and request.
 */
package com.fenletix.android.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.ContactSupport
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.OpenInBrowser
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SettingsSuggest
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.FenletixAppearance
import com.fenletix.android.core.FenletixAppearanceStore
import com.fenletix.android.core.FenletixLanguage
import com.fenletix.android.core.FenletixLanguageStore
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixEventTicketType
import com.fenletix.android.data.FenletixLegalDocumentStatus
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.LegalConsentRepository

/**
 * Full-screen language picker: a list of rows with a check mark on the current choice, and a note
 * under it. Tapping a row saves the choice at once; there is no confirm step.
 */
@Composable
fun LanguageSettingsScreen(language: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // The store is built on the application context and remembered, so it is created once per
    // composition and not tied to the Activity that recreate() replaces.
    val store = remember { FenletixLanguageStore(context.applicationContext) }
    // Read from the store only when this composition starts. After a recreate the new composition
    // reads it again, so the check mark and the stored value agree.
    var selected by remember { mutableStateOf(store.selected) }
    // Rebuilt on each recomposition. Only the automatic entry's label goes through mwText with the
    // screen language; the three named languages keep one fixed label whatever language is chosen.
    val entries = listOf(
        FenletixLanguage.AUTOMATIC to mwText(language, "Automatique (appareil)", "Automatic (device)", "Automatique (téléphone)"),
        FenletixLanguage.FRENCH to "Français",
        FenletixLanguage.ENGLISH to "English",
        FenletixLanguage.LINGALA to "Lingala",
    )
    Column(Modifier.fillMaxSize()) {
        SettingsDetailHeader(language, mwText(language, "Langue", "Language", "Lokota"), onBack)
        Surface(
            Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
        ) {
            Column {
                // Each pair is split into the stored value and its row label.
                entries.forEachIndexed { index, (value, label) ->
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // Order matters: the local state moves the check mark, the store keeps
                            // the choice, and recreate() restarts the Activity so its content is
                            // built again. If no Activity is found, the choice is still saved but
                            // nothing restarts.
                            selected = value
                            store.selected = value
                            findActivity(context)?.recreate()
                        }.padding(17.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(label, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                        // Only the row equal to selected gets a tinted check. It has no content
                        // description, so the label alone names the row.
                        if (selected == value) Icon(Icons.Default.Check, null, tint = MaterialTheme.colorScheme.primary)
                    }
                    // Dividers go between rows only. With 4 entries lastIndex is 3, so dividers
                    // follow rows 0, 1 and 2 and none follows the last.
                    if (index < entries.lastIndex) HorizontalDivider(Modifier.padding(start = 17.dp))
                }
            }
        }
        Text(
            mwText(language, "La langue choisie est enregistrée sur cet appareil.", "Your language preference is saved on this device.", "Lokota oyo oponi ebombami na téléphone oyo."),
            Modifier.padding(horizontal = 24.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 13.sp
        )
    }
}

/**
 * Full-screen appearance picker that works like LanguageSettingsScreen: save on tap, then restart
 * the Activity, here with an icon and an optional subtitle on each row.
 */
@Composable
fun AppearanceSettingsScreen(language: String, onBack: () -> Unit) {
    val context = LocalContext.current
    // Remembered on the application context for the same reason as the language store, so it
    // survives the Activity being recreated.
    val store = remember { FenletixAppearanceStore(context.applicationContext) }
    var selected by remember { mutableStateOf(store.selected) }
    // Each entry pairs an appearance with a Triple of icon, title and subtitle. An empty subtitle
    // means the row shows only its title.
    val entries = listOf(
        FenletixAppearance.SYSTEM to Triple(Icons.Default.SettingsSuggest, mwText(language, "Automatique", "Automatic", "Automatique"), mwText(language, "Suit l’apparence du téléphone", "Follows your phone appearance", "Elani lolenge ya téléphone")),
        FenletixAppearance.LIGHT to Triple(Icons.Default.LightMode, mwText(language, "Clair", "Light", "Polele"), ""),
        FenletixAppearance.DARK to Triple(Icons.Default.DarkMode, mwText(language, "Sombre", "Dark", "Molili"), ""),
    )
    Column(Modifier.fillMaxSize()) {
        SettingsDetailHeader(language, mwText(language, "Apparence", "Appearance", "Lolenge"), onBack)
        Surface(Modifier.padding(20.dp), shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)) {
            Column {
                entries.forEachIndexed { index, (appearance, item) ->
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // Same sequence as the language rows: update the check, persist the
                            // value, then restart the Activity if one is found.
                            selected = appearance
                            store.selected = appearance
                            findActivity(context)?.recreate()
                        }.padding(17.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The Triple is split in the order it was built: icon, title, subtitle.
                        val (icon, title, subtitle) = item
                        Icon(icon, null)
                        Spacer(Modifier.width(14.dp))
                        Column(Modifier.weight(1f)) {
                            Text(title, fontWeight = FontWeight.SemiBold)
                            // The light and dark entries pass "" here, so only the automatic row
                            // gets a second line.
                            if (subtitle.isNotEmpty()) Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                        }
                        if (selected == appearance) Icon(Icons.Default.Check, null, tint = MaterialTheme.colorScheme.primary)
                    }
                    // The 56dp inset roughly lines the divider up with the text column: 17dp row
                    // padding plus Material3's 24dp default icon plus the 14dp spacer comes to
                    // 55dp.
                    if (index < entries.lastIndex) HorizontalDivider(Modifier.padding(start = 56.dp))
                }
            }
        }
    }
}

/**
 * Hub of three tappable rows. It does no work itself; each row only calls the callback the caller
 * passes in.
 */
@Composable
fun SecurityPrivacySettingsScreen(
    language: String,
    onBack: () -> Unit,
    onPrivacy: () -> Unit,
    onSupport: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        SettingsDetailHeader(language, mwText(language, "Sécurité et confidentialité", "Security and privacy", "Bobateli mpe confidentialité"), onBack)
        Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Both the password row and the account security row lead to onSupport. Only the
            // privacy row goes to onPrivacy.
            SettingsDetailAction(Icons.Default.Lock, mwText(language, "Mot de passe", "Password", "Mot de passe"), mwText(language, "Modifier ou récupérer l’accès à ton compte", "Change or recover access to your account", "Bongola to zwa lisusu accès ya compte"), onSupport)
            // A null subtitle makes SettingsDetailAction show the title alone.
            SettingsDetailAction(Icons.Default.PrivacyTip, mwText(language, "Confidentialité et données", "Privacy and data", "Confidentialité mpe ba données"), null, onPrivacy)
            SettingsDetailAction(Icons.Default.Logout, mwText(language, "Sécurité du compte", "Account security", "Bobateli ya compte"), mwText(language, "Besoin d’aide avec l’accès à ton compte ?", "Need help with account access?", "Ozali na posa ya lisungi mpo na compte?"), onSupport)
        }
    }
}

/**
 * Static account and visibility information cards, then one button that hands the deletion request
 * back to the caller.
 */
@Composable
fun PrivacyInformationSettingsScreen(
    language: String,
    onBack: () -> Unit,
    onDeletionRequest: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        SettingsDetailHeader(language, mwText(language, "Confidentialité et données", "Privacy and data", "Confidentialité mpe ba données"), onBack)
        Column(
            Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            SettingsInformationCard(
                Icons.Default.AccountCircle,
                mwText(language, "Informations du compte", "Account information", "Ba informations ya compte"),
                mwText(language, "Tes informations de profil et ton adresse e-mail sont gérées par ton compte Fenletix. L’adresse e-mail de connexion n’est pas affichée sur ton profil public.", "Your profile information and email are managed through your Fenletix account. Your sign-in email is not displayed on your public profile.", "Ba informations ya profil mpe e-mail ezali na compte na yo. E-mail ya connexion ezali te na profil public.")
            )
            SettingsInformationCard(
                Icons.Default.Visibility,
                mwText(language, "Visibilité du profil", "Profile visibility", "Visibilité ya profil"),
                mwText(language, "Les événements publics peuvent apparaître sur ton profil public.", "Public events may appear on your public profile.", "Milulu publics ekoki komonana na profil public.")
            )
            // The button's content uses the theme's error colour to set this action apart from the
            // informational cards above it.
            OutlinedButton(
                onClick = onDeletionRequest,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
            ) {
                Icon(Icons.Default.PersonRemove, null)
                Spacer(Modifier.width(8.dp))
                Text(mwText(language, "Demander la suppression du compte", "Request account deletion", "Senga kolongola compte"), fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * About page: wordmark, tagline, feature cards and a button that opens the website. The whole page
 * scrolls, because the content can be taller than the screen.
 */
@Composable
fun AboutFenletixSettingsScreen(language: String, onBack: () -> Unit) {
    // The composition's context, not the application context, is passed to openFenletixLink when
    // the button is tapped.
    val context = LocalContext.current
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        SettingsDetailHeader(language, mwText(language, "À propos de Fenletix", "About Fenletix", "Na ntina ya Fenletix"), onBack)
        Column(Modifier.padding(24.dp).padding(bottom = 40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            FenletixWordmark()
            Spacer(Modifier.height(10.dp))
            Text(mwText(language, "Découvre. Réserve. Vis.", "Discover. Book. Experience.", "Mona. Bomba. Sepela."), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
            Spacer(Modifier.height(26.dp))
            Text(
                mwText(language, "Fenletix est une plateforme d’événements qui réunit découverte, réservation, billetterie et outils pour organisateurs dans une seule expérience.", "Fenletix is an events platform bringing discovery, bookings, ticketing and organizer tools into one experience.", "Fenletix ezali plateforme ya milulu, bobombi, batike mpe bisaleli ya ba organisateur."),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(24.dp))
            SettingsInformationCard(Icons.Default.Explore, mwText(language, "Découvrir des événements", "Discover events", "Mona milulu"), mwText(language, "Explore les événements, consulte leurs informations et retrouve ceux qui t’intéressent.", "Explore events, view their details and find the experiences that matter to you.", "Luka mpe mona milulu oyo olingi."))
            Spacer(Modifier.height(12.dp))
            SettingsInformationCard(Icons.Default.ConfirmationNumber, mwText(language, "Réservations et billets", "Bookings and tickets", "Bobombi mpe batike"), mwText(language, "Réserve des places et retrouve tes billets directement dans Fenletix.", "Book spots and keep your tickets directly in Fenletix.", "Bomba bisika mpe zwa batike na Fenletix."))
            Spacer(Modifier.height(12.dp))
            SettingsInformationCard(Icons.Default.BarChart, mwText(language, "Pour les organisateurs", "For organizers", "Mpo na ba organisateur"), mwText(language, "Crée des événements et gère réservations, équipe, paiements et contrôle des billets.", "Create events and manage bookings, team, payments and ticket control.", "Sala milulu mpe tambwisa bobombi, équipe, bafuti mpe batike."))
            Spacer(Modifier.height(24.dp))
            Text("Version 1.0", color = MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.height(18.dp))
            // Both the context and the site address are read only at tap time, inside the click
            // lambda.
            OutlinedButton(onClick = { openFenletixLink(context, "https://events-platform.example") }, modifier = Modifier.fillMaxWidth()) {
                Icon(Icons.Default.OpenInBrowser, null)
                Spacer(Modifier.width(8.dp))
                Text(mwText(language, "Voir le site Fenletix", "View the Fenletix website", "Kotala site ya Fenletix"), fontWeight = FontWeight.SemiBold)
            }
            Spacer(Modifier.height(10.dp))
            Text(mwText(language, "© 2026 Fenletix. Tous droits réservés.", "© 2026 Fenletix. All rights reserved.", "© 2026 Fenletix. Makoki nyonso ebombami."), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
    }
}

/** The request to delete the account: what it means and where it is sent (there is no deletion service to call). */
@Composable
fun DeleteDataSheet(language: String) {
    // Two static cards inside the shared sheet layout, with no actions or callbacks.
    SettingsSheetColumn(mwText(language, "Suppression du compte", "Account deletion", "Kolongola compte")) {
        SettingsInformationCard(
            Icons.Default.PersonRemove,
            mwText(language, "Ce que la suppression retire", "What deletion removes", "Oyo ekolongolama"),
            mwText(language, "Ton profil et les données de ton compte Fenletix sont supprimés. Tes billets et réservations ne sont plus accessibles ensuite.", "Your profile and your Fenletix account data are deleted. Your tickets and bookings can no longer be opened afterwards.", "Profil na yo mpe ba données ya compte Fenletix ekolongolama. Batike mpe ba réservations ekofungwama lisusu te.")
        )
        SettingsInformationCard(
            Icons.Default.ContactSupport,
            mwText(language, "Envoyer la demande", "Send the request", "Tinda demande"),
            mwText(language, "La suppression est traitée par l’assistance Fenletix. Depuis ce compte, ouvre Centre d’aide → Assistance Fenletix et envoie ta demande de suppression.", "Deletion is handled by Fenletix support. From this account, open Help center → Fenletix support and send your deletion request.", "Lisungi ya Fenletix nde esalaka yango. Na compte oyo, fungolá Lisungi → Lisungi ya Fenletix mpe tinda demande na yo.")
        )
    }
}

/** How paying works, with the payment instructions of the events that the user has booked; one opens its guide. */
@Composable
fun PaymentMethodsSheet(language: String, repo: FenletixRepository, onOpenGuide: (FenletixEvent) -> Unit) {
    // Starts as null so the sheet can show a spinner, and loads once while this sheet stays in the
    // composition. Bookings without an event are dropped, and several bookings of one event
    // collapse into one row by id. Any failure becomes an empty list, which shows the "none"
    // message rather than an error.
    val booked by produceState<List<FenletixEvent>?>(null) {
        value = runCatching { repo.myBookings().mapNotNull { it.second }.distinctBy { it.id } }.getOrDefault(emptyList())
    }
    SettingsSheetColumn(mwText(language, "Moyens de paiement", "Payment methods", "Ndenge ya kofuta")) {
        SettingsInformationCard(
            Icons.Default.Payments,
            mwText(language, "Payer une réservation", "Paying for a booking", "Kofuta réservation"),
            mwText(language, "Tu paies l’organisateur comme il l’indique, par exemple par mobile money, puis tu joins la référence ou une preuve du paiement à ta réservation. L’organisateur la vérifie avant de confirmer tes billets.", "You pay the organizer as they say, for example by mobile money, then add the payment reference or proof to your booking. The organizer checks it before confirming your tickets.", "Futa organisateur ndenge alakisi, na ndakisa na mobile money, bongo bakisa référence to preuve na réservation na yo. Organisateur akotala yango liboso ya kondimisa batike na yo.")
        )
        // Stays null while loading. Otherwise it keeps only the events whose payment instructions
        // are neither null nor blank.
        val instructions = booked?.filter { !it.paymentInstructions.isNullOrBlank() }
        when {
            // The three branches cover loading (spinner), nothing to show (a message) and one
            // tappable row per event, which passes that event to onOpenGuide.
            instructions == null -> CircularProgressIndicator()
            instructions.isEmpty() -> Text(mwText(language, "Aucune de tes réservations n’a d’instructions de paiement.", "None of your bookings has payment instructions.", "Réservation na yo moko te ezali na malako ya kofuta."), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
            else -> instructions.forEach { event -> SettingsDetailAction(Icons.Default.ConfirmationNumber, event.title, event.paymentInstructions) { onOpenGuide(event) } }
        }
    }
}

/** What to know before going to an event: when, where, its tickets and how to pay. */
@Composable
fun EventGuideSheet(language: String, repo: FenletixRepository, guide: FenletixEvent) {
    // Keyed on guide.id, so opening another event starts a new load. It begins as an empty list,
    // and failure also gives an empty list, so loading and failure both fall back to the event's
    // own price in the tickets card below.
    val ticketTypes by produceState(emptyList<FenletixEventTicketType>(), guide.id) {
        value = runCatching { repo.eventTicketTypes(guide.id) }.getOrDefault(emptyList())
    }
    SettingsSheetColumn(guide.title) {
        // The date and time strings come from editorialDate and editorialTime, joined with a
        // middle dot.
        SettingsInformationCard(Icons.Default.Schedule, mwText(language, "Date et heure", "Date and time", "Mokolo mpe ngonga"), "${editorialDate(language, guide)} · ${editorialTime(language, guide)}")
        // Venue, address and city are joined in that order, skipping null or blank parts. For
        // example, venue "Hall A", a null address and a blank city give just "Hall A". If all
        // three are missing, editorialLocation supplies the text.
        SettingsInformationCard(Icons.Default.LocationOn, mwText(language, "Lieu", "Venue", "Esika"), listOfNotNull(guide.venueName, guide.addressText, guide.city).filter { it.isNotBlank() }.joinToString(" · ").ifEmpty { editorialLocation(guide) })
        // Each ticket type is priced as the event itself would be; with none, the event's price.
        SettingsInformationCard(
            Icons.Default.ConfirmationNumber,
            mwText(language, "Billets", "Tickets", "Batike"),
            ticketTypes.joinToString("\n") { "${it.name} · ${editorialPrice(language, guide.copy(isFree = it.price == 0.0, price = it.price, currency = it.currency))}" }.ifEmpty { editorialPrice(language, guide) }
        )
        // The payment and about cards appear only when their text has something other than
        // whitespace. Otherwise they are left out entirely, not shown empty.
        guide.paymentInstructions?.takeIf { it.isNotBlank() }?.let { SettingsInformationCard(Icons.Default.Payments, mwText(language, "Paiement", "Payment", "Kofuta"), it) }
        guide.description?.takeIf { it.isNotBlank() }?.let { SettingsInformationCard(Icons.Default.Info, mwText(language, "À propos", "About", "Na ntina"), it) }
    }
}

/** The legal documents in force; one opens as its code and title. */
@Composable
fun LegalInfoSheet(language: String, onOpenDocument: (Pair<String, String>) -> Unit) {
    // null while the list loads, empty when there are none or the request failed. legalDocuments
    // does not tell those two apart, so both show the unavailable message.
    val documents = legalDocuments(language)
    // Each document becomes a row showing its title with its version underneath. Tapping it sends
    // the code and title as a pair, the same code AppInfoDocument later matches against.
    SettingsSheetColumn(mwText(language, "Informations légales", "Legal information", "Ba informations ya mibeko")) {
        when {
            documents == null -> CircularProgressIndicator()
            documents.isEmpty() -> LegalUnavailable(language)
            else -> documents.forEach { document ->
                SettingsDetailAction(Icons.Default.Gavel, document.title, document.version) { onOpenDocument(document.documentCode to document.title) }
            }
        }
    }
}

/** The sheet of one document: its title, then the document, scrolling together. */
@Composable
fun AppInfoDocumentSheet(language: String, title: String, content: @Composable () -> Unit) {
    // Only wraps the caller's content in the shared sheet layout, under the given title.
    SettingsSheetColumn(title) { content() }
}

/** The legal document whose code is kind, in the language. */
@Composable
fun AppInfoDocument(language: String, repo: FenletixRepository, kind: String) {
    // Fetches the whole list again through its own legalDocuments call and picks the first
    // document whose code equals kind.
    val documents = legalDocuments(language)
    val document = documents?.firstOrNull { it.documentCode == kind }
    when {
        // The order of checks matters. A null list means loading, and only after that does a null
        // document mean the list was empty or had no such code.
        documents == null -> CircularProgressIndicator()
        document == null -> LegalUnavailable(language)
        else -> {
            // Version and text are emitted as two bare Text elements, so the caller's container
            // (SettingsSheetColumn here) lays them out and spaces them.
            Text(document.version, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            Text(document.contentText, fontSize = 15.sp)
        }
    }
}

/** The current legal documents in the language: null while they load, empty when they cannot be had. */
@Composable
private fun legalDocuments(language: String): List<FenletixLegalDocumentStatus>? {
    // A repository is remembered per call site, so LegalInfoSheet and AppInfoDocument each hold
    // one and make their own request.
    val repository = remember { LegalConsentRepository() }
    // Keyed on language, so switching language starts a new request. The value starts as null and
    // becomes an empty list if requiredDocuments throws.
    return produceState<List<FenletixLegalDocumentStatus>?>(null, language) {
        value = runCatching { repository.requiredDocuments(language) }.getOrDefault(emptyList())
    }.value
}

/**
 * Shared message for a missing document and a legal list that is empty or failed to load.
 */
@Composable
private fun LegalUnavailable(language: String) =
    Text(mwText(language, "Ce document est indisponible pour le moment.", "This document is unavailable right now.", "Mokanda oyo ezali te sikoyo."), color = MaterialTheme.colorScheme.onSurfaceVariant)

/** The body of a settings sheet: its title over the content, scrolling together. */
@Composable
private fun SettingsSheetColumn(title: String, content: @Composable () -> Unit) {
    // The scroll modifier comes before the padding, so the padding scrolls with the content. The
    // 40dp bottom padding leaves space under the last item, and spacedBy puts 14dp between the
    // title and each child.
    Column(Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp).padding(bottom = 40.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        content()
    }
}

/**
 * Back arrow and title row used at the top of every full-screen settings page in this file.
 */
@Composable
private fun SettingsDetailHeader(language: String, title: String, onBack: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // The back icon is the only icon here with a content description, because it is the only
        // one that stands alone as a button.
        IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, mwText(language, "Retour", "Back", "Zonga")) }
        Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Read-only card: icon and title on one row, body text under it. Nothing in it can be tapped.
 */
@Composable
private fun SettingsInformationCard(icon: ImageVector, title: String, body: String) {
    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)) {
        Column(Modifier.padding(17.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) { Icon(icon, null); Spacer(Modifier.width(12.dp)); Text(title, fontWeight = FontWeight.SemiBold) }
            Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
        }
    }
}

/**
 * Whole-card tap target with a trailing chevron. The text column takes the width left over between
 * the two icons.
 */
@Composable
private fun SettingsDetailAction(icon: ImageVector, title: String, subtitle: String?, onClick: () -> Unit) {
    Surface(Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(18.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)) {
        Row(Modifier.padding(17.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, null)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold)
                // A null subtitle leaves out the second line. An empty string would still be drawn
                // as an empty Text.
                if (subtitle != null) Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            }
            Icon(Icons.Default.ChevronRight, null)
        }
    }
}

// Unwraps ContextWrapper layers until the hosting Activity is found.
private fun findActivity(context: Context): Activity? {
    // Starts from the given context. The screens pass LocalContext, because the application
    // context would never lead to an Activity.
    var current = context
    while (current is ContextWrapper) {
        // The Activity check comes before unwrapping, because an Activity is itself a
        // ContextWrapper and unwrapping it would pass it by.
        if (current is Activity) return current
        current = current.baseContext
    }
    // Reached when the chain ends at a context that is not a wrapper. The caller then skips
    // recreate().
    return null
}
