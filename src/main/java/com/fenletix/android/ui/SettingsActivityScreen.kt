/*
 * Builds the settings screen: a back bar over a scrollable list whose first item is a search
 * field, followed by cards that are added only when the trimmed, lowercased search text matches
 * that card's keyword string. The cards do no navigation themselves: each row just calls a
 * callback passed in by the caller, and rows whose callback is null are left out. The text state,
 * the sign-out dialog flag, a repository and an account store are held with remember in
 * SettingsActivityScreen and passed down as plain values and lambdas. Sign-out always goes through
 * a confirmation dialog before any session work starts.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.Gavel
import androidx.compose.material.icons.filled.HelpCenter
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.SwitchAccount
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixRepository
import kotlinx.coroutines.launch

/**
 * The settings hub. Confirming sign out ends the session here (FenletixRepository.signOut) and
 * removes the account's stored session from AccountSessionStore; onSignOut then tells the caller
 * to show the signed-out app.
 */
@Composable
fun SettingsActivityScreen(
    language: String,
    profile: FenletixProfile?,
    onClose: () -> Unit, onProfile: () -> Unit, onVerification: () -> Unit, onSecurity: () -> Unit,
    onLanguage: () -> Unit, onAppearance: () -> Unit, onNotifications: () -> Unit,
    onEvents: () -> Unit, onTickets: () -> Unit, onBookings: () -> Unit,
    onHelp: () -> Unit, onAbout: () -> Unit, onSignOut: () -> Unit,
    onAccounts: (() -> Unit)? = null, onPayments: (() -> Unit)? = null, onLegal: (() -> Unit)? = null,
) {
    // Raw field text. The field shows it exactly as typed, while filtering uses the trimmed,
    // lowercased copy below.
    var search by remember { mutableStateOf("") }
    // True while the sign-out confirmation dialog is open. The sign-out row sets it, and every way
    // of leaving the dialog clears it.
    var confirmSignOut by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The repository here and the store on the next line are remembered, so recomposition on each
    // keystroke does not build new ones. The store is built from the Compose context.
    val repository = remember { FenletixRepository() }
    val accounts = remember { AccountSessionStore(context) }
    // Recomputed on every recomposition from search, so the list refilters as soon as the text
    // changes. For example, "  Dark " becomes the query "dark".
    val query = search.trim().lowercase()
    // A section is shown when the query is empty, appears whole in its keywords, or all its words do.
    fun matches(keywords: String): Boolean =
        query.isBlank() || keywords.lowercase().contains(query) ||
            query.split(" ").filter { it.isNotBlank() }.all { keywords.lowercase().contains(it) }
    Column(Modifier.fillMaxSize()) {
        // The back bar sits outside the LazyColumn, so it stays fixed while the list scrolls.
        Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onClose) { Icon(Icons.Default.ArrowBack, contentDescription = mwText(language, "Retour", "Back", "Zonga")) }
            Text(mwText(language, "Paramètres et activité", "Settings and activity", "Paramètres mpe misala"), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        }
        // Items are spaced 18dp apart. A hidden card is never added as an item, so it leaves no
        // empty gap.
        LazyColumn(contentPadding = PaddingValues(horizontal = 20.dp, vertical = 10.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
            // The search field is always the first item and is never filtered out, so the text can
            // always be cleared.
            item { SearchField(language, search, onSearch = { search = it }) }
            // Matching is by substring, so partial words count. For example, "out" hits both "sign
            // out" in the sign-out keywords and "about" in the help keywords, so both cards show.
            // "langue push" is not a substring of the preferences string, but each of its words
            // is, so that card shows. Keywords are lowercased before the test, so a query of
            // "fenletix" matches "Fenletix".
            if (matches("compte profil informations identité pseudo nom bio photo avatar email téléphone ville pays modifier sécurité confidentialité privacy security mot de passe password récupération connexion authentification certification verified verification")) item { ProfileItems(language, onProfile, profile, onVerification, onSecurity, onAccounts) }
            if (matches("préférences réglages settings configuration langue language français english lingala automatique traduction apparence appearance thème sombre dark clair light système notifications alertes push")) item { PreferenceItems(language, onLanguage, onAppearance, onNotifications) }
            if (matches("activité activity historique événements event billets ticket tickets réservations booking bookings paiement")) item { ActivityItems(language, onEvents, onTickets, onBookings, onPayments) }
            if (matches("assistance support aide help centre faq problème bug contact informations à propos about Fenletix application version politique conditions")) item { HelpItems(language, onHelp, onAbout, onLegal) }
            // The sign-out row only opens the dialog. Nothing is signed out until the dialog's
            // confirm button is pressed.
            if (matches("déconnexion deconnexion logout sign out quitter session")) item { SignOutItem(language) { confirmSignOut = true } }
            // The footer is added outside any match test. With a query that matches nothing, the
            // list holds only the search field and the footer.
            item { SettingsFooter() }
        }
    }
    // Tapping outside the dialog or using the back gesture closes it through onDismissRequest,
    // just like Cancel, with no change to the session.
    if (confirmSignOut) AlertDialog(
        onDismissRequest = { confirmSignOut = false },
        title = { Text(mwText(language, "Se déconnecter de Fenletix ?", "Sign out of Fenletix?", "Obimi na Fenletix?")) },
        confirmButton = {
            TextButton({
                // Cleared first so the dialog closes at once instead of staying up while the
                // sign-out runs.
                confirmSignOut = false
                // The scope comes from rememberCoroutineScope, so this work is cancelled if the
                // screen leaves composition before it finishes.
                scope.launch {
                    // The id is read before the session ends; the account's stored session goes with it,
                    // so the account switcher cannot bring the signed-out account back. A failed sign-out
                    // leaves everything as it was, and onSignOut is not called.
                    val userId = repository.currentUserId()
                    runCatching { repository.signOut() }.onSuccess {
                        // If currentUserId returned null, nothing is removed from the store, but
                        // onSignOut still runs after a successful sign-out.
                        userId?.let(accounts::remove)
                        onSignOut()
                    }
                }
            }) { ConfirmLabel(language) }
        },
        dismissButton = { TextButton({ confirmSignOut = false }) { DismissLabel(language) } }
    )
}

/**
 * Draws one titled card of tappable rows; the whole row, padding included, calls the entry's
 * action. A row shows its detail text just before the chevron only when detail is non-null.
 * Dividers separate the rows, but none follows the last one, so a one-row card has no divider.
 */
@Composable
private fun SettingsSection(title: String, entries: List<SettingEntry>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)) {
            Column {
                entries.forEachIndexed { index, entry ->
                    Row(Modifier.fillMaxWidth().clickable(onClick = entry.action).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(entry.icon, contentDescription = null, modifier = Modifier.size(26.dp))
                        Spacer(Modifier.width(14.dp))
                        // weight(1f) lets the title take the free width, which pushes the detail
                        // and chevron to the right edge.
                        Text(entry.title, modifier = Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                        val detail = entry.detail
                        if (detail != null) {
                            Text(detail, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
                            Spacer(Modifier.width(7.dp))
                        }
                        Icon(Icons.Default.ChevronRight, contentDescription = null, tint = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    // The 56dp start inset equals the 16dp row padding plus the 26dp icon plus the
                    // 14dp spacer. The divider therefore starts under the row titles, not under
                    // the icons.
                    if (index < entries.lastIndex) HorizontalDivider(Modifier.padding(start = 56.dp))
                }
            }
        }
    }
}

/**
 * Stateless text field: the text comes from the caller, and every edit goes back through onSearch,
 * including the clear button's empty string. The clear button is shown only while the text is not
 * empty, and singleLine keeps Enter from adding a line break.
 */
@Composable
private fun SearchField(language: String, search: String, onSearch: (String) -> Unit) {
    OutlinedTextField(
        value = search,
        onValueChange = onSearch,
        modifier = Modifier.fillMaxWidth(),
        placeholder = { Text(mwText(language, "Rechercher dans les paramètres", "Search settings", "Luka na paramètres")) },
        leadingIcon = { Icon(Icons.Default.Search, null) },
        trailingIcon = { if (search.isNotEmpty()) IconButton(onClick = { onSearch("") }) { Icon(Icons.Default.Close, mwText(language, "Effacer", "Clear", "Longola")) } },
        singleLine = true,
        shape = RoundedCornerShape(17.dp)
    )
}

@Composable
private fun ProfileItems(language: String, onProfile: () -> Unit, profile: FenletixProfile?, onVerification: () -> Unit, onSecurity: () -> Unit, onAccounts: (() -> Unit)?) =
    SettingsSection(mwText(language, "Compte", "Account", "Compte"), listOfNotNull(
        SettingEntry(Icons.Default.AccountCircle, mwText(language, "Informations du profil", "Profile information", "Ba informations ya profil"), profile?.username?.let { "@$it" }, onProfile),
        SettingEntry(Icons.Default.Verified, mwText(language, "Certification Fenletix", "Fenletix Certification", "Certification Fenletix"), if (profile?.isVerified == true) mwText(language, "Certifié", "Verified", "Certifié") else null, onVerification),
        SettingEntry(Icons.Default.Security, mwText(language, "Sécurité et confidentialité", "Security and privacy", "Bobateli mpe confidentialité"), null, onSecurity),
        // The accounts kept on this device: switch, add or remove one.
        onAccounts?.let { SettingEntry(Icons.Default.SwitchAccount, mwText(language, "Changer de compte", "Switch account", "Kobongola compte"), null, it) },
    ))

/**
 * Preferences card. It uses listOf because all three rows are always present. The Notifications
 * title is a single literal used for every language, rather than going through mwText.
 */
@Composable
private fun PreferenceItems(language: String, onLanguage: () -> Unit, onAppearance: () -> Unit, onNotifications: () -> Unit) =
    SettingsSection(mwText(language, "Préférences", "Preferences", "Préférences"), listOf(
        // The language row shows the language in use, in its own name.
        SettingEntry(Icons.Default.Language, mwText(language, "Langue", "Language", "Lokota"), mwText(language, "Français", "English", "Lingala"), onLanguage),
        SettingEntry(Icons.Default.DarkMode, mwText(language, "Apparence", "Appearance", "Lolenge"), null, onAppearance),
        SettingEntry(Icons.Default.Notifications, "Notifications", null, onNotifications),
    ))

/**
 * Activity card. The payment-methods row is added only when onPayments is non-null; otherwise the
 * card has three rows.
 */
@Composable
private fun ActivityItems(language: String, onEvents: () -> Unit, onTickets: () -> Unit, onBookings: () -> Unit, onPayments: (() -> Unit)?) =
    SettingsSection(mwText(language, "Ton activité", "Your activity", "Misala na yo"), listOfNotNull(
        SettingEntry(Icons.Default.Event, mwText(language, "Mes événements", "My events", "Milulu na ngai"), null, onEvents),
        SettingEntry(Icons.Default.ConfirmationNumber, mwText(language, "Mes billets", "My tickets", "Batike na ngai"), null, onTickets),
        SettingEntry(Icons.Default.EventAvailable, mwText(language, "Mes réservations", "My bookings", "Ba réservations na ngai"), null, onBookings),
        onPayments?.let { SettingEntry(Icons.Default.Payments, mwText(language, "Moyens de paiement", "Payment methods", "Ndenge ya kofuta"), null, it) },
    ))

/**
 * Help card. The legal-information row is added only when onLegal is non-null, so the card has
 * either two or three rows.
 */
@Composable
private fun HelpItems(language: String, onHelp: () -> Unit, onAbout: () -> Unit, onLegal: (() -> Unit)?) =
    SettingsSection(mwText(language, "Assistance et informations", "Support and information", "Lisungi mpe ba informations"), listOfNotNull(
        SettingEntry(Icons.Default.HelpCenter, mwText(language, "Centre d’aide", "Help center", "Lisungi"), null, onHelp),
        SettingEntry(Icons.Default.Info, mwText(language, "À propos de Fenletix", "About Fenletix", "Na ntina ya Fenletix"), null, onAbout),
        onLegal?.let { SettingEntry(Icons.Default.Gavel, mwText(language, "Informations légales", "Legal information", "Ba informations ya mibeko"), null, it) },
    ))

/**
 * A card holding a single row, drawn in the error colour with no chevron or section title to set
 * it apart from the section cards. Tapping it runs onClick, which in SettingsActivityScreen only
 * opens the confirmation dialog.
 */
@Composable
private fun SignOutItem(language: String, onClick: () -> Unit) {
    Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)) {
        Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Logout, contentDescription = null, modifier = Modifier.size(26.dp), tint = MaterialTheme.colorScheme.error)
            Spacer(Modifier.width(14.dp))
            Text(mwText(language, "Se déconnecter", "Sign out", "Kobima"), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * A centred wordmark and version line, shown at the end of the list whatever the search text is.
 */
@Composable
private fun SettingsFooter() {
    Column(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        FenletixWordmark(fontSize = 18.sp)
        Text("Version 1.0", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
    }
}

/**
 * The confirm label uses the error colour, like the sign-out row, to mark the action that ends the
 * session.
 */
@Composable
private fun ConfirmLabel(language: String) = Text(mwText(language, "Se déconnecter", "Sign out", "Kobima"), color = MaterialTheme.colorScheme.error)

/**
 * Dismiss label. Its button only closes the dialog and leaves the session untouched.
 */
@Composable
private fun DismissLabel(language: String) = Text(mwText(language, "Annuler", "Cancel", "Tika"))
