/*
 * Renders a help-center screen in Compose that lets the user narrow a fixed, in-memory list of
 * three-language help articles by topic and by free-text search, and open one article at a time to
 * read its answer. Static data flows from helpTopics and helpArticles into
 * HelpCenterSettingsScreen. There, three pieces of remembered state (the search text, the selected
 * topic id and the open article id) drive a remembered filter that produces the visible list. Most
 * visible text goes through localize with French, English and Lingala variants. Search compares
 * against all three variants at once, after folding case and accents with norm. The screen is left
 * only through the onBack and onContactSupport callbacks supplied by the caller.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBox
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.AdminPanelSettings
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowCircleRight
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.ContactSupport
import androidx.compose.material.icons.filled.CreditCard
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.EventBusy
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.GppBad
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.HelpCenter
import androidx.compose.material.icons.filled.HelpOutline
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Key
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Mail
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Paid
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Photo
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Report
import androidx.compose.material.icons.filled.ReportProblem
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SearchOff
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Wifi
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenletix.android.core.mwText

import java.text.Normalizer
import java.util.Locale

/**
 * One filter topic. id is the key stored in the screen's category state and compared against
 * HelpArticle.category. icon appears on the chip and in the support card. fr, en and ln are the
 * three labels handed to localize in that order. The id "all" has special meaning in the filter,
 * where it turns off category scoping.
 */
private data class HelpTopic(
    val id: String,
    val icon: ImageVector,
    val fr: String,
    val en: String,
    val ln: String
)

/**
 * One help entry, with a question and an answer in each of the three languages. id must be unique
 * across helpArticles, because the screen tracks the single open row by this value; two articles
 * sharing an id would open and close together. category must equal one of the helpTopics ids for
 * the article to appear under that chip; any other value leaves it reachable only through "all".
 * aliases is extra search text that is never displayed; it is searched both as a whole phrase and
 * token by token.
 */
private data class HelpArticle(
    val id: Int,
    val category: String,
    val icon: ImageVector,
    val frQ: String,
    val enQ: String,
    val lnQ: String,
    val frA: String,
    val enA: String,
    val lnA: String,
    val aliases: String = ""
)

/**
 * Every localized string on this screen goes through this wrapper, so the argument order French,
 * English, Lingala is fixed here once. The screen's language value is passed to mwText unchanged,
 * and mwText makes the choice among the variants.
 */
private fun localize(language: String, fr: String, en: String, ln: String) =
    mwText(language, fr, en, ln)

/**
 * Folds text for search comparison. It lowercases with Locale.ROOT so results do not depend on the
 * device locale, then NFD splits accented letters into a base letter plus combining marks. Every
 * run of combining marks is removed, and the typographic right quote becomes a plain apostrophe.
 * Example: "Événement d’équipe" becomes "evenement d'equipe", so typing "evenement" or "d'equipe"
 * without accents still matches. Both the query and the article text pass through this same
 * function, which is what makes the comparison symmetric.
 */
private fun String.norm(): String =
    Normalizer.normalize(lowercase(Locale.ROOT), Normalizer.Form.NFD)
        .replace(Regex("\\p{M}+"), "")
        .replace('’', '\'')

/**
 * Chip list for the topic filter, in display order. The first entry must stay "all". The chip row
 * uses it as the unscoped choice that matches the initial category state, and the support card
 * below drops exactly one leading element to skip it. The ids here are the values that
 * HelpArticle.category is compared against.
 */
private val helpTopics = listOf(
    HelpTopic("all", Icons.Default.GridView, "Tout", "All", "Nyonso"),
    HelpTopic("discover", Icons.Default.Explore, "Découvrir", "Discover", "Luka"),
    HelpTopic("tickets", Icons.Default.ConfirmationNumber, "Billets et réservations", "Tickets & bookings", "Batike"),
    HelpTopic("organize", Icons.Default.Event, "Organiser", "Organize", "Kobongisa"),
    HelpTopic("certification", Icons.Default.Verified, "Certification", "Certification", "Certification"),
    HelpTopic("account", Icons.Default.AccountCircle, "Compte et sécurité", "Account & security", "Compte"),
    HelpTopic("settings", Icons.Default.Settings, "Application", "App", "Application"),
    HelpTopic("support", Icons.Default.ContactSupport, "Assistance", "Support", "Lisungi")
)

/**
 * Positional builder that forwards its ten arguments unchanged to HelpArticle, which keeps each
 * catalogue entry to a single call. The order (question fr, en, ln, then answer fr, en, ln) must
 * be kept, because all six are plain strings and a swap would compile without complaint.
 */
private fun article(
    id: Int, category: String, icon: ImageVector,
    frQ: String, enQ: String, lnQ: String,
    frA: String, enA: String, lnA: String,
    aliases: String = ""
) = HelpArticle(id, category, icon, frQ, enQ, lnQ, frA, enA, lnA, aliases)

/**
 * Static article catalogue with ids 1 to 59, each used once, and categories drawn only from the
 * helpTopics ids. List order is display order, because filtering keeps relative order. Under
 * "all", entries therefore appear in their position here rather than grouped by category; for
 * example, the tickets entries 29 to 34 show after the support entries 26 to 28. Only the first
 * entry carries aliases; the rest use the empty default and are searched by their questions and
 * answers alone.
 */
private val helpArticles = listOf(
    article(1, "discover", Icons.Default.Explore, "Comment découvrir des événements ?", "How do I discover events?", "Ndenge nini nakomona milulu?", "Depuis Accueil, consulte les événements mis en avant et ceux à venir. Ouvre Explorer pour découvrir davantage d’événements et accéder à leur fiche.", "Browse featured and upcoming events on Home. Open Explore for more events and details.", "Talá milulu na Accueil to Explorer.", "sorties activités concert festival agenda autour nearby"),
    article(2, "discover", Icons.Default.Search, "Comment trouver un événement précis ?", "How do I find a specific event?", "Ndenge nini nakoluka événement?", "Accède à Explorer et utilise la recherche. Ouvre ensuite la fiche pour consulter la date, le lieu et les informations.", "Go to Explore and use search, then open the event for its date, venue and details.", "Kende na Explorer mpo na koluka événement."),
    article(3, "discover", Icons.Default.FavoriteBorder, "Comment enregistrer un événement en favori ?", "How do I save an event?", "Ndenge nini nakobomba événement?", "Utilise l’icône de favori d’un événement. Retrouve ensuite tes événements enregistrés dans l’onglet Favoris.", "Use the event favorite icon, then find it in Favorites.", "Finá favori mpe talá na Favoris."),
    article(4, "discover", Icons.Default.LocationOn, "Où trouver le lieu et l’horaire ?", "Where are the venue and time?", "Esika mpe ngonga ezali wapi?", "Ouvre la fiche de l’événement. Les informations communiquées par l’organisateur y figurent.", "Open the event details for the organizer’s venue and schedule.", "Fungolá makambo ya événement."),
    article(5, "tickets", Icons.Default.ConfirmationNumber, "Où retrouver mes billets ?", "Where are my tickets?", "Batike na ngai ezali wapi?", "Ouvre Profil → Paramètres et activité → Mes billets et utilise le compte avec lequel tu as obtenu les billets.", "Open Profile → Settings and activity → My tickets and use the account associated with them.", "Fungolá Profil → Mes billets."),
    article(6, "tickets", Icons.Default.EventAvailable, "Comment consulter mes réservations ?", "How do I view bookings?", "Ndenge nini nakomona réservations?", "Ouvre Profil → Paramètres et activité → Mes réservations pour consulter les réservations associées à ton compte.", "Open Profile → Settings and activity → My bookings.", "Fungolá Profil → Mes réservations."),
    article(7, "tickets", Icons.Default.QrCode, "Comment présenter mon billet à l’entrée ?", "How do I present a ticket?", "Ndenge nini nakolakisa tike?", "Avant l’événement, ouvre Mes billets et affiche le billet concerné. Présente son code de contrôle au personnel d’accueil lorsqu’il est disponible.", "Open My tickets and display the relevant ticket and entry code to event staff.", "Fungolá Mes billets mpe lakisá tike."),
    article(8, "tickets", Icons.Default.PhoneAndroid, "Puis-je garder mon billet facilement accessible ?", "Can I keep my ticket easy to access?", "Nakoki kobomba tike pene?", "Retrouve toujours ton billet dans Fenletix Android depuis Mes billets. Prépare-le avant d’arriver à l’entrée.", "Your ticket remains available in Fenletix Android under My tickets. Open it before reaching the entrance.", "Bomba tike na Fenletix mpe fungola yango liboso ya entrée."),
    article(9, "tickets", Icons.Default.CreditCard, "Que faire en cas de problème de paiement ?", "What if my payment fails?", "Soki paiement esimbi te?", "Vérifie les informations de paiement et l’état de ta réservation avant de réessayer. Évite de payer plusieurs fois si une opération semble en attente.", "Check payment details and booking status before retrying. Avoid repeated payments while pending.", "Talá paiement mpe réservation liboso ya komeka lisusu."),
    article(10, "tickets", Icons.Default.Undo, "Comment demander un remboursement ?", "How can I request a refund?", "Ndenge nini nakosenga remboursement?", "Les conditions dépendent de l’événement et de l’organisateur. Consulte ton billet et contacte l’assistance Fenletix pour une demande personnalisée.", "Refund terms depend on the event and organizer. Review your ticket and contact Fenletix Support.", "Talá mibeko ya événement mpe benga lisungi."),
    article(11, "organize", Icons.Default.AddCircle, "Comment créer un événement ?", "How do I create an event?", "Ndenge nini nakosala événement?", "Touche Créer dans la barre inférieure, complète les informations, puis vérifie titre, dates, lieu, visibilité et billetterie avant publication.", "Tap Create, complete the event details and review dates, venue, visibility and ticketing before publishing.", "Finá Créer mpe tondisá makambo ya événement."),
    article(12, "organize", Icons.Default.Event, "Où gérer mes événements ?", "Where do I manage events?", "Nakobongisa milulu wapi?", "Ouvre Profil → Mes événements ou Paramètres et activité → Mes événements.", "Open Profile → My events or Settings and activity → My events.", "Fungolá Profil → Mes événements."),
    article(13, "organize", Icons.Default.Groups, "Comment gérer mon équipe d’organisation ?", "How do I manage my event team?", "Ndenge nini nakobongisa équipe?", "Depuis le tableau de bord organisateur, choisis l’événement puis ouvre la gestion de l’équipe. Les permissions dépendent du rôle attribué.", "From the organizer dashboard choose the event and open team management. Permissions depend on roles.", "Talá équipe na tableau ya organisateur."),
    article(14, "organize", Icons.Default.Mail, "Comment accepter une invitation d’équipe ?", "How do I accept a team invitation?", "Ndenge nini nakondima invitation?", "Accède à ton espace d’organisation et aux invitations reçues. Vérifie l’événement et le rôle avant d’accepter ou refuser.", "Open your organizer area and received invitations. Review the event and role first.", "Talá ba invitations na esika ya organisateur."),
    article(15, "organize", Icons.Default.QrCodeScanner, "Comment contrôler les entrées ?", "How do I check event entry?", "Ndenge nini nakotala ba entrées?", "Si ton rôle l’autorise, ouvre Scanner les billets depuis le tableau de bord organisateur et valide les billets à l’entrée.", "If your role permits it, open Scan tickets from the organizer dashboard.", "Soki ozali na ndingisa, salelá scanner ya batike."),
    article(16, "account", Icons.Default.AccountCircle, "Comment modifier mes informations personnelles ?", "How do I edit my profile?", "Ndenge nini nakobongola profil?", "Ouvre Profil → Paramètres et activité → Informations du profil puis enregistre tes modifications.", "Open Profile → Settings and activity → Profile information and save changes.", "Fungolá Profil → Informations du profil."),
    article(17, "account", Icons.Default.Security, "Comment sécuriser mon compte ?", "How do I secure my account?", "Ndenge nini nakobatela compte?", "Ouvre Sécurité et confidentialité. Utilise un mot de passe unique et ne communique jamais tes codes ou liens de récupération.", "Open Security and privacy. Use a unique password and never share recovery codes or links.", "Fungolá Sécurité et confidentialité. Kopesa ba codes na moto te."),
    article(18, "account", Icons.Default.Key, "J’ai oublié mon mot de passe", "I forgot my password", "Nabosani mot de passe", "Utilise la procédure de récupération disponible à la connexion. Vérifie ta boîte de réception et les indésirables.", "Use the recovery option on the sign-in screen and check inbox and spam.", "Salelá récupération na écran ya connexion."),
    article(19, "account", Icons.Default.PersonRemove, "Comment demander la suppression de mon compte ?", "How do I request account deletion?", "Ndenge nini nakosenga suppression ya compte?", "Ouvre Paramètres et activité → Sécurité et confidentialité → Confidentialité et données → Demander la suppression du compte.", "Open Settings and activity → Security and privacy → Privacy and data → Request account deletion.", "Fungolá Sécurité mpe suppression ya compte."),
    article(20, "account", Icons.Default.Visibility, "Qui peut voir mes événements ?", "Who can see my events?", "Nani akoki komona milulu?", "La visibilité dépend des paramètres de publication de chaque événement. Vérifie-les avant de publier.", "Visibility depends on each event’s publication settings.", "Visibilité elandi paramètres ya événement."),
    article(21, "settings", Icons.Default.Language, "Comment changer la langue ?", "How do I change the language?", "Ndenge nini nakobongola lokota?", "Ouvre Paramètres et activité → Langue. Choisis Français, English, Lingala ou Automatique.", "Open Settings and activity → Language and choose your preferred language or Automatic.", "Fungolá Paramètres → Lokota."),
    article(22, "settings", Icons.Default.DarkMode, "Comment activer le mode sombre ?", "How do I enable dark mode?", "Ndenge nini nakotia mode sombre?", "Ouvre Paramètres et activité → Apparence. Choisis Sombre, Clair ou Automatique pour suivre Android.", "Open Settings and activity → Appearance. Choose Dark, Light or Automatic to follow Android.", "Fungolá Paramètres → Apparence."),
    article(23, "settings", Icons.Default.NotificationsOff, "Je ne reçois pas les notifications", "I’m not receiving notifications", "Nazali kozwa notifications te", "Vérifie Paramètres et activité → Notifications dans Fenletix, puis les autorisations Android de Fenletix.", "Check Fenletix notification settings and Android notification permissions.", "Talá Notifications na Fenletix mpe Android."),
    article(24, "settings", Icons.Default.Refresh, "L’application n’affiche pas les dernières informations", "The app isn't showing recent information", "Application ezali komonisa sango ya sika te", "Vérifie ta connexion, actualise l’écran concerné et relance Fenletix si nécessaire.", "Check your connection, refresh the screen and reopen Fenletix if needed.", "Talá internet mpe fungolá application lisusu."),
    article(25, "settings", Icons.Default.Info, "Où voir la version de Fenletix ?", "Where is my app version?", "Version ya Fenletix ezali wapi?", "Ouvre Paramètres et activité → À propos de Fenletix. La version installée y est affichée.", "Open Settings and activity → About Fenletix to view the installed version.", "Fungolá À propos de Fenletix."),
    article(26, "support", Icons.Default.ContactSupport, "Comment contacter l’assistance Fenletix ?", "How can I contact Fenletix support?", "Ndenge nini nakosolola na lisungi?", "Ouvre Assistance Fenletix dans ce centre d’aide. Tu peux envoyer une demande, joindre des photos ou vidéos et suivre les réponses dans l’application.", "Open Fenletix Support here. Send a request, attach photos or videos and follow replies in the app.", "Fungolá Lisungi ya Fenletix mpe tinda message, photo to vidéo."),
    article(27, "support", Icons.Default.ReportProblem, "Comment signaler un problème lié à un événement ?", "How do I report an event issue?", "Ndenge nini nakolakisa problème ya événement?", "Conserve le nom de l’événement, sa date et les éléments utiles puis contacte l’assistance Fenletix.", "Keep the event name, date and relevant details, then contact Fenletix Support.", "Bomba nkombo mpe mokolo ya événement mpe benga lisungi."),
    article(28, "support", Icons.Default.PrivacyTip, "Comment protéger mes informations ?", "How do I protect my information?", "Ndenge nini nakobatela ba informations?", "Ne communique jamais mots de passe, codes de connexion ou données bancaires sensibles dans une demande d’aide.", "Never share passwords, sign-in codes or sensitive bank details in support.", "Kopesa mot de passe to ba codes na moto te."),
    article(29, "tickets", Icons.Default.HelpOutline, "Mon billet a disparu : que faire ?", "My ticket is missing: what should I do?", "Tike na ngai ezali wapi?", "Vérifie que tu es connecté au bon compte. Ouvre Profil → Mes billets et vérifie aussi tes réservations.", "Check you are signed in to the right account. Open Profile → My tickets and review bookings.", "Talá compte na yo mpe Mes billets."),
    article(30, "tickets", Icons.Default.Schedule, "Mon paiement est en attente : que faire ?", "My payment is pending: what now?", "Paiement ezali kozela?", "Vérifie ta réservation et l’historique bancaire. Évite les tentatives répétées tant que le statut n’est pas clair.", "Check your booking and bank transaction history. Avoid repeated payments until status is clear.", "Talá réservation mpe banque."),
    article(31, "tickets", Icons.Default.Groups, "Puis-je acheter plusieurs billets ?", "Can I buy multiple tickets?", "Nakoki kosomba batike ebele?", "Cela dépend de la billetterie configurée pour l’événement. Vérifie les quantités disponibles avant de confirmer.", "It depends on the event ticketing setup. Check available quantities before confirming.", "Talá ba billets ya événement."),
    article(32, "tickets", Icons.Default.EventBusy, "Que faire si un événement est reporté ou annulé ?", "What if an event is postponed or cancelled?", "Soki événement elongwe?", "Consulte la fiche et les mises à jour de l’organisateur. Conserve tes billets et justificatifs de paiement.", "Check the event page and organizer updates. Keep tickets and payment records.", "Talá sango ya organisateur."),
    article(33, "tickets", Icons.Default.WifiOff, "Puis-je accéder à mes billets avec une connexion limitée ?", "Can I access tickets with limited connectivity?", "Tike soki internet ezali moke?", "Prépare ton billet dans Fenletix avant l’arrivée et assure-toi que ton appareil peut afficher le billet au contrôle.", "Open your ticket in Fenletix before arrival and make sure your device can display it at entry.", "Fungola tike liboso ya kokoma."),
    article(34, "tickets", Icons.Default.SwapHoriz, "Puis-je transférer mon billet à quelqu’un ?", "Can I transfer my ticket?", "Nakoki kopesa moto tike?", "Ne partage pas un code de billet sans vérifier les règles de l’événement. Le transfert dépend des conditions de l’organisateur.", "Check event rules before sharing ticket codes. Transfer options depend on organizer terms.", "Talá mibeko ya événement."),
    article(35, "organize", Icons.Default.Photo, "Comment ajouter une affiche ou une photo à mon événement ?", "How do I add an event poster?", "Ndenge nini nakobakisa photo?", "Pendant la création ou modification, utilise les champs d’images. Choisis une image nette et vérifie son aperçu.", "Use image fields when creating or editing an event. Choose a clear image and review it.", "Bakisa photo na création ya événement."),
    article(36, "organize", Icons.Default.Paid, "Comment créer un événement gratuit ou payant ?", "How do I set free or paid admission?", "Événement ya ofele to ya mbongo?", "Lors de la création, configure la billetterie et les tarifs puis vérifie le récapitulatif avant publication.", "Configure ticketing and pricing during event creation, then review before publishing.", "Talá prix na création."),
    article(37, "organize", Icons.Default.VisibilityOff, "Comment choisir entre événement public et privé ?", "How do I choose public or private visibility?", "Public to privé?", "Vérifie les options de visibilité pendant la création ou modification et contrôle ce qui sera visible avant partage.", "Review visibility settings when creating or editing and check what is visible before sharing.", "Talá visibilité ya événement."),
    article(38, "organize", Icons.Default.Share, "Comment partager mon événement ?", "How can I share my event?", "Ndenge nini nakokabola événement?", "Ouvre la fiche de l’événement et utilise les options de partage disponibles après avoir vérifié sa visibilité.", "Open the event page and use sharing options after checking visibility.", "Fungolá événement mpo na kokabola."),
    article(39, "organize", Icons.Default.AdminPanelSettings, "Pourquoi mon accès organisateur est-il limité ?", "Why is my organizer access limited?", "Mpo na nini accès ezali moke?", "Les actions disponibles dépendent de ton rôle et des permissions accordées. Vérifie ton invitation et ton rôle.", "Available actions depend on your assigned role and permissions. Review your invitation.", "Talá rôle na équipe."),
    article(40, "account", Icons.Default.Email, "Je ne reconnais pas l’adresse e-mail de mon compte", "I do not recognize my account email", "Email na ngai ezali nini?", "Vérifie la méthode de connexion utilisée et les informations du profil. Ne transmets jamais tes codes.", "Check the sign-in method used and profile information. Never share sign-in codes.", "Talá email na profil."),
    article(41, "account", Icons.Default.AccountBox, "Pourquoi ma photo de profil ne s’affiche-t-elle pas ?", "Why is my profile photo missing?", "Photo ya profil ezali wapi?", "Vérifie ta connexion et les informations du profil, puis actualise. Si le problème persiste, contacte l’assistance.", "Check your connection and profile information, refresh, then contact support if needed.", "Talá internet mpe profil."),
    article(42, "account", Icons.Default.People, "Comment consulter mon profil public ?", "How can I view my public profile?", "Profil public na ngai wapi?", "Accède à ton profil et utilise les options de consultation ou de partage disponibles.", "Open your profile and use available viewing or sharing options.", "Fungolá profil na yo."),
    article(43, "account", Icons.Default.Lock, "J’ai perdu l’accès à mon compte : que faire ?", "I cannot access my account: what should I do?", "Nakoki kokota na compte te?", "Vérifie ta méthode de connexion habituelle et utilise la récupération de compte. Ne partage jamais les liens de récupération.", "Check your usual sign-in method and use account recovery. Never share recovery links.", "Talá connexion na yo."),
    article(44, "settings", Icons.Default.Wifi, "Fenletix ne charge pas avec ma connexion Internet", "Fenletix is not loading on my network", "Internet ezali kosala te?", "Teste Wi-Fi ou données mobiles, actualise l’écran et relance l’application. Vérifie aussi les mises à jour.", "Check Wi-Fi or mobile data, refresh and reopen the app. Check for updates too.", "Talá Wi-Fi mpe internet."),
    article(45, "settings", Icons.Default.NotificationsOff, "Comment désactiver certains rappels ?", "How can I turn off certain alerts?", "Ndenge nini nakolongola notification?", "Consulte Profil → Paramètres et activité → Notifications et les autorisations Android de Fenletix.", "Open Profile → Settings and activity → Notifications and Android permissions.", "Talá Notifications."),
    article(46, "settings", Icons.Default.SearchOff, "Pourquoi la recherche ne trouve-t-elle pas un événement ?", "Why can’t search find an event?", "Recherche ezali komona te?", "Essaie une autre orthographe, le nom de l’organisateur ou une catégorie proche. Vérifie aussi date et visibilité.", "Try another spelling, organizer name or category. Check date and visibility.", "Meka nkombo mosusu."),
    article(47, "support", Icons.Default.Description, "Quelles informations préparer pour un signalement ?", "What details should I prepare for a report?", "Makambo nini mpo na signalement?", "Note le nom de l’événement, sa date, les faits et toute référence utile. Ajoute des photos si nécessaire sans partager de données sensibles.", "Note event name, date, facts and references. Attach photos if useful without sharing sensitive data.", "Bomba makambo ya événement."),
    article(48, "support", Icons.Default.Report, "Comment signaler un comportement abusif ?", "How can I report abusive behavior?", "Ndenge nini nakosala signalement?", "Conserve les éléments pertinents et contacte l’assistance. En cas de danger immédiat, contacte les services d’urgence locaux.", "Keep relevant details and contact support. In immediate danger contact local emergency services.", "Soki danger ezali, benga urgence."),
    article(49, "support", Icons.Default.VerifiedUser, "Comment reconnaître les communications officielles ?", "How do I recognize official communications?", "Message ya solo ezali nini?", "Méfie-toi des demandes de mots de passe, codes ou paiements inhabituels. Vérifie directement les informations dans Fenletix.", "Beware of requests for passwords, codes or unusual payments. Verify information in Fenletix.", "Kopesa code na moto te."),
    article(50, "discover", Icons.Default.Groups, "Comment consulter les événements d’un organisateur ?", "How can I see an organizer’s events?", "Événements ya organisateur wapi?", "Ouvre le profil public de l’organisateur pour consulter les événements qu’il a rendus publics.", "Open the organizer’s public profile to view their public events.", "Fungolá profil ya organisateur."),
    article(51, "certification", Icons.Default.Verified, "Qu’est-ce que la Certification Fenletix ?", "What is Fenletix Certification?", "Certification Fenletix ezali nini?", "Elle indique qu’un profil ou une organisation a fait l’objet d’un examen par Fenletix. Le badge ne signifie pas que Fenletix recommande toutes ses activités.", "It means a profile or organization has been reviewed by Fenletix. The badge is not an endorsement of every activity.", "Fenletix etalelaki profil to organisation; badge ezali garantie ya nyonso te."),
    article(52, "certification", Icons.Default.ArrowCircleRight, "Comment demander la Certification Fenletix ?", "How do I apply for Fenletix Certification?", "Ndenge nini nakosenga Certification Fenletix?", "Ouvre Profil → Paramètres et activité → Certification Fenletix, choisis ton parcours, complète les informations et soumets le dossier.", "Open Profile → Settings and activity → Fenletix Certification, choose a path, complete details and submit.", "Fungolá Profil → Certification Fenletix mpe tinda dossier."),
    article(53, "certification", Icons.Default.Business, "Quelle est la différence entre certification professionnelle et par reconnaissance ?", "What is the difference between professional and recognition certification?", "Bokeseni ezali nini na certification?", "La professionnelle suit un examen avec frais requis avant approbation. La reconnaissance repose surtout sur présence publique, réseaux officiels, site, historique et notoriété.", "Professional certification is a paid review path. Recognition relies mainly on public presence, official profiles, website, history and recognition.", "Professionnelle esengaka examen; reconnaissance etalaka présence publique mpe notoriété."),
    article(54, "certification", Icons.Default.CreditCard, "Est-ce que payer garantit la certification ?", "Does paying guarantee certification?", "Kofuta epesaka certification automatiquement?", "Non. Le paiement n’achète pas le badge et ne garantit jamais l’approbation. La décision reste soumise à l’évaluation de Fenletix.", "No. Payment never buys the badge or guarantees approval. Fenletix still reviews the application.", "Te. Kofuta esombaka badge te."),
    article(55, "certification", Icons.Default.Link, "Quelles preuves peuvent être prises en compte ?", "What evidence can be considered?", "Bilembeteli nini Fenletix ekoki kotala?", "Site officiel, réseaux sociaux officiels, historique d’événements, présence médiatique, identité de la structure et documents justificatifs pertinents peuvent être examinés.", "Official website, social profiles, event history, media presence, organization identity and relevant documents may be reviewed.", "Site officiel, réseaux sociaux, histoire ya milulu mpe documents ekoki kotalama."),
    article(56, "certification", Icons.Default.Description, "L’enregistrement d’entreprise est-il obligatoire ?", "Is business registration mandatory?", "Document ya entreprise ezali obligatoire?", "Pas nécessairement. Il peut renforcer un dossier mais rester facultatif lorsque d’autres éléments fiables permettent de confirmer l’identité ou la notoriété.", "Not necessarily. It can strengthen an application but may be optional when other reliable evidence confirms identity or recognition.", "Ezali obligatoire tango nyonso te."),
    article(57, "certification", Icons.Default.Schedule, "Que signifient les statuts de ma demande ?", "What do my application statuses mean?", "Ba statuts ya demande elakisi nini?", "Brouillon: non soumis. Soumise: envoyée. En cours d’examen: traitée. Informations requises: Fenletix attend des éléments. Les autres statuts indiquent approbation, refus ou révocation.", "Draft: not submitted. Submitted: sent. Under review: being reviewed. More information required: Fenletix needs more details. Other statuses cover approval, rejection or revocation.", "Brouillon etindami te; soumis etindami; examen ezali kosalema."),
    article(58, "certification", Icons.Default.GppBad, "Une certification peut-elle être refusée ou retirée ?", "Can certification be rejected or revoked?", "Certification ekoki koboyama to kolongolama?", "Oui. Une demande peut être refusée si les éléments sont insuffisants. Une certification peut être révoquée si les informations deviennent trompeuses ou les conditions ne sont plus respectées.", "Yes. Applications may be rejected for insufficient evidence and certification may be revoked if information becomes misleading or conditions are no longer met.", "Iyo. Ekoki koboyama to kolongolama."),
    article(59, "certification", Icons.Default.VerifiedUser, "Qui prend la décision finale ?", "Who makes the final decision?", "Nani azwaka décision ya suka?", "Les dossiers sont examinés par l’équipe Fenletix. L’approbation, le refus définitif ou la révocation sont réservés aux personnes disposant de l’autorité interne nécessaire.", "Fenletix reviews applications. Final approval, rejection or revocation is restricted to people with the required internal authority.", "Équipe Fenletix etalaka; décision ya suka esalemaka na bato ya autorité.")
)

/**
 * Keeps no state that the caller can see; only three inputs come from outside. language selects
 * the text variant, onBack is wired to the header arrow, and onContactSupport is wired to the
 * support row in the bottom card. The header row stays fixed while everything below it scrolls.
 * Search, topic and open-article state live in remember. They survive recomposition, but start
 * fresh whenever the screen leaves and re-enters composition, for example after an activity is
 * recreated.
 */
@Composable
fun HelpCenterSettingsScreen(language: String, onBack: () -> Unit, onContactSupport: () -> Unit) {
    // Raw text as typed, kept untrimmed so the field shows exactly what the user entered; trimming
    // and folding happen only when query is derived.
    var searchText by remember { mutableStateOf("") }
    // Holds a helpTopics id. It starts at "all", so every article is in scope on entry. Only the
    // chips change it; nothing resets it back automatically.
    var category by remember { mutableStateOf("all") }
    // Id of the single open article, or null when all are closed. It is not cleared when the
    // search or topic changes, so an open article that is filtered out and later returns is shown
    // open again.
    var expandedId by remember { mutableStateOf<Int?>(null) }

    // Recomputed on every recomposition from searchText. Trimming first means a query of only
    // spaces becomes empty and counts as no search. Example: "  Mode Sombre " becomes "mode
    // sombre".
    val query = searchText.trim().norm()
    // The filter runs only when searchText, category or language changes, not on every
    // recomposition. query is derived purely from searchText, so keying on searchText is enough to
    // keep the query captured in the lambda current. helpArticles is static and needs no key.
    val results = remember(searchText, category, language) {
        helpArticles.filter { item ->
            val scoped = when (category) {
                "all" -> true
                else -> item.category == category
            }
            // Category scoping is applied before any text test, so search never reaches outside
            // the selected topic; choosing "all" makes every article pass this check.
            if (!scoped) return@filter false
            // An empty query returns every article in scope, which is the state the screen opens
            // in.
            if (query.isBlank()) return@filter true

            // L'expression entière est cherchée dans questions, réponses et alias ;
            // sinon chaque mot doit figurer dans les questions ou les alias.
            val allFields = listOf(item.frQ, item.enQ, item.lnQ, item.frA, item.enA, item.lnA, item.aliases).joinToString(" ").norm()
            // Splits on single spaces. Runs of several spaces produce empty pieces, which are
            // dropped here, so "mode  sombre" still yields exactly two tokens.
            val primaryTokens = query.split(" ").filter { it.isNotBlank() }
            // There are two ways to match. First, the whole folded query can be a substring of all
            // seven fields joined by spaces, answers included; because of the joining, a phrase
            // can also span the end of one field and the start of the next. Otherwise, each token
            // must be a substring of the questions or aliases, in any order and not necessarily a
            // whole word. Example: for "sombre activer" the phrase is absent from article 22, but
            // both tokens occur in "comment activer le mode sombre ?", so it matches. A token
            // found only in an answer does not count.
            allFields.contains(query) || primaryTokens.all { token ->
                val selectedSearchFields = listOf(item.frQ, item.enQ, item.lnQ, item.aliases).joinToString(" ").norm()
                // The question-and-alias text is rebuilt and folded for each token of each
                // article. Because matching is by substring, a short token such as "bil" matches
                // both "billet" and "billets".
                selectedSearchFields.contains(token)
            }
        }
    }

    // The outer column splits the screen into the fixed header row and the scrolling body, which
    // fills the remaining height.
    Column(Modifier.fillMaxSize()) {
        // The header sits outside the scrolling column, so the back button stays reachable however
        // far the list has been scrolled.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back arrow is the only icon on this screen given a content description; it calls
            // the caller's onBack directly and keeps no state of its own.
            IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, localize(language, "Retour", "Back", "Zonga")) }
            // The title comes from localize; its size and weight are set here directly rather than
            // through a theme typography style.
            Text(localize(language, "Centre d’aide", "Help center", "Lisungi"), fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        }

        // verticalScroll is applied before the padding modifiers, so the 20dp side margins and the
        // 150dp bottom space belong to the scrolled content. The last card can therefore be
        // scrolled up with that empty space below it. Children are spaced 22dp apart.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 150.dp),
            verticalArrangement = Arrangement.spacedBy(22.dp)
        ) {
            // Intro card holding a large icon, a fixed uppercase label that is not localized, a
            // title and a subtitle. It holds no state and does not react to the search or the
            // topic.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.58f)
            ) {
                Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                        // Icons in this card pass null as content description, so accessibility
                        // services skip them and the title and subtitle carry the meaning.
                        Icon(Icons.Default.HelpCenter, null, Modifier.size(44.dp), tint = MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.weight(1f))
                        Text("FENLETIX  /  HELP", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
                    }
                    Text(localize(language, "Comment pouvons-nous vous aider ?", "How can we help?", "Ndenge nini tokoki kosalisa yo?"), fontSize = 25.sp, fontWeight = FontWeight.Bold)
                    Text(localize(language, "Toutes les réponses pour profiter de Fenletix, participer et organiser vos événements.", "Answers to help you discover, attend and organize events on Fenletix.", "Biyano mpo na kosalela Fenletix."), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                }
            }

            // Every keystroke writes searchText, which changes the remember key above and
            // refilters the list at once; there is no submit step. The trailing clear button
            // appears only while the text is not blank. It resets searchText to empty, which
            // brings back every article in the current topic without changing that topic.
            OutlinedTextField(
                value = searchText,
                onValueChange = { searchText = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text(localize(language, "Rechercher dans le centre d’aide", "Search the help center", "Luka na lisungi")) },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                trailingIcon = {
                    if (searchText.isNotBlank()) IconButton(onClick = { searchText = "" }) {
                        Icon(Icons.Default.Close, null)
                    }
                },
                singleLine = true,
                shape = RoundedCornerShape(17.dp)
            )

            // The topic chips write the same category state that the filter reads, so a tap
            // rescopes both the article list and the count below in one recomposition.
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(localize(language, "Explorer par sujet", "Browse by topic", "Luka na likambo"), fontWeight = FontWeight.SemiBold)
                // The chips scroll sideways, so all eight fit on narrow screens without wrapping
                // onto more lines.
                Row(
                    modifier = Modifier.horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(9.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Exactly one chip is selected at any time: the one whose id equals category.
                    // Tapping the selected chip again writes the same value, so the only way to
                    // remove the topic filter is to choose "all".
                    helpTopics.forEach { topic ->
                        FilterChip(
                            selected = category == topic.id,
                            onClick = { category = topic.id },
                            label = { Text(localize(language, topic.fr, topic.en, topic.ln)) },
                            leadingIcon = { Icon(topic.icon, null, Modifier.size(16.dp)) }
                        )
                    }
                }
            }

            // Results section: a header with the match count, then either an empty-state card or
            // one card holding every matching article.
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                    Text(localize(language, "Articles et questions", "Articles & questions", "Mituna mpe biyano"), fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.weight(1f))
                    // Size of results, which reflects both the topic and the search; it is shown
                    // as a bare number with no localized label.
                    Text("${results.size}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                }
                // Reached only when the current search finds nothing within the selected topic.
                // With an empty query, every topic, "all" included, has at least one article, so
                // this state comes only from searching.
                if (results.isEmpty()) {
                    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)) {
                        Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(Icons.Default.SearchOff, null, Modifier.size(34.dp))
                            Spacer(Modifier.height(10.dp))
                            // The hint points the user to All because search is always limited to
                            // the selected topic; a query that finds nothing under one topic may
                            // still match under "all".
                            Text(localize(language, "Aucun résultat. Essayez d’autres mots-clés ou choisissez Tout.", "No results. Try another search or choose All.", "Eyano ezali te. Poná Nyonso."))
                        }
                    }
                } else {
                    // The whole result list shares one rounded surface; the rows inside it carry
                    // their own padding and separators rather than being separate cards.
                    Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(22.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.48f)) {
                        // Rows are drawn in results order inside a plain column, not a lazy list,
                        // so every matching row, up to all 59, is composed at once inside the
                        // scrolling parent.
                        Column {
                            // Les réponses s'ouvrent au toucher, tout en restant
                            // indexées dans la recherche.
                            results.forEachIndexed { index, item ->
                                Column(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clickable { expandedId = if (expandedId == item.id) null else item.id }
                                        .padding(horizontal = 17.dp, vertical = 15.dp)
                                ) {
                                    // The question row holds the article icon, then the question
                                    // text, which takes the remaining width through weight so long
                                    // questions wrap without pushing the trailing icon off screen,
                                    // and finally an icon for the open state.
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        // The article's own icon is tinted with the theme's
                                        // primary colour. The row icons have null descriptions, so
                                        // the question text is what a screen reader announces.
                                        Icon(item.icon, null, Modifier.size(20.dp), tint = MaterialTheme.colorScheme.primary)
                                        Spacer(Modifier.width(14.dp))
                                        Text(
                                            localize(language, item.frQ, item.enQ, item.lnQ),
                                            modifier = Modifier.weight(1f),
                                            fontSize = 15.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                        // ExpandLess marks the open article and a right chevron
                                        // marks the others. The icon reads the same expandedId as
                                        // the click handler, so a tap flips the icon and the
                                        // answer in the same recomposition.
                                        Icon(if (expandedId == item.id) Icons.Default.ExpandLess else Icons.Default.ChevronRight, null, Modifier.size(18.dp))
                                    }
                                    // Only the article whose id equals expandedId shows its
                                    // answer. The click handler above toggles the value: tapping
                                    // the open row sets it to null, and tapping any other row
                                    // replaces it, so at most one answer is visible. Example: with
                                    // article 5 open, tapping article 7 closes 5 and opens 7;
                                    // tapping 7 again closes it.
                                    if (expandedId == item.id) {
                                        Spacer(Modifier.height(12.dp))
                                        Text(
                                            localize(language, item.frA, item.enA, item.lnA),
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            fontSize = 14.sp
                                        )
                                    }
                                }
                                // Dividers go only between rows. With three results, indices 0 and
                                // 1 get one, while index 2, the lastIndex, does not. The 56dp
                                // start inset keeps the line clear of the row icons, which end
                                // about 37dp from the left edge.
                                if (index < results.lastIndex) {
                                    HorizontalDivider(modifier = Modifier.padding(start = 56.dp, end = 17.dp))
                                }
                            }
                        }
                    }
                }
            }


            // Support card with a heading, a description and a list of the topics. It neither
            // reads nor changes category, so its topic rows are labels, not filters.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.52f)
            ) {
                Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Default.Forum, null, Modifier.size(28.dp), tint = MaterialTheme.colorScheme.primary)
                        Spacer(Modifier.width(13.dp))
                        Column {
                            Text(localize(language, "Assistance Fenletix", "Fenletix support", "Lisungi ya Fenletix"), fontWeight = FontWeight.Bold)
                            Text(localize(language, "Votre espace d’accompagnement", "Your support hub", "Esika ya lisungi"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                        }
                    }
                    HorizontalDivider()
                    Text(localize(language, "Envoyez une demande à l’équipe Fenletix, ajoutez des photos ou vidéos si nécessaire et suivez les réponses directement dans l’application.", "Send a request to the Fenletix team, attach photos or videos when needed, and follow replies directly in the app.", "Tinda demande epai ya équipe Fenletix, bakisa photo to vidéo soki esengeli mpe landa biyano na application."), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp)
                    // drop(1) removes the first topic, which is "all", and relies on it staying
                    // first in helpTopics. The remaining seven topics are listed here in the same
                    // order as the chips.
                    helpTopics.drop(1).forEach { item ->
                        if (item.id == "support") {
                            // The support topic is the only row in this card that reacts to touch;
                            // it calls onContactSupport and does not change the filter. The check
                            // is on the id string "support", so renaming that id in helpTopics
                            // would turn this row into a plain label.
                            Row(
                                modifier = Modifier.fillMaxWidth().clickable(onClick = onContactSupport).padding(vertical = 6.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Icon(item.icon, null, Modifier.size(19.dp))
                                Spacer(Modifier.width(10.dp))
                                Text(localize(language, item.fr, item.en, item.ln), modifier = Modifier.weight(1f), fontWeight = FontWeight.Medium)
                                Icon(Icons.Default.ChevronRight, null, Modifier.size(18.dp))
                            }
                        } else {
                            // Every other topic is shown as a non-interactive icon and label, with
                            // slightly smaller icon, text and padding than the support row.
                            Row(modifier = Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                                Icon(item.icon, null, Modifier.size(18.dp))
                                Spacer(Modifier.width(10.dp))
                                Text(localize(language, item.fr, item.en, item.ln), fontSize = 14.sp, fontWeight = FontWeight.Medium)
                            }
                        }
                    }
                }
            }
        }
    }
}
