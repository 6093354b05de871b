/*
 * Builds the main Compose screens (home, explore, create, favorites, profile) and the email
 * sign-in/sign-up sheet on top of FenletixRepository. Each data screen keeps its own remembered
 * state, fills it once from a LaunchedEffect, and picks which LazyColumn items to show from that
 * state and from repository.isAuthenticated(). Events flow from the repository into shared card
 * composables, and each card passes its event back through onOpen. All user-facing text goes
 * through mwText with the current language and three wordings. The auth sheet turns repository
 * exceptions into short messages by matching their text.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixRepository
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Draws the wordmark as two Text pieces in one Row, top-aligned and sharing one fontSize, so the
 * second piece can take its own color without breaking the word.
 */
@Composable
fun FenletixWordmark(modifier: Modifier = Modifier, fontSize: TextUnit = 23.sp) = Row(modifier, verticalAlignment = Alignment.Top) {
    Text("Mwi", fontSize = fontSize, fontWeight = FontWeight.Bold)
    Text("ndaa", color = Color(0xffff5b64), fontSize = fontSize, fontWeight = FontWeight.Bold)
}

@Composable
fun HomeScreen(language: String, repository: FenletixRepository, onOpen: (FenletixEvent) -> Unit) {
    var events by remember { mutableStateOf(emptyList<FenletixEvent>()) }
    var profile by remember { mutableStateOf<FenletixProfile?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf(false) }
    // Keyed on Unit, so it runs once per entry into composition. A failed event load only sets
    // error and does not stop the profile step. loading stays true until the profile attempt ends,
    // so the section rows never appear before the greeting knows the name.
    LaunchedEffect(Unit) {
        runCatching { events = repository.publicEvents() }.onFailure { error = true }
        if (!repository.isAuthenticated()) {
            loading = false
            return@LaunchedEffect
        }
        // A failed profile load is swallowed, which leaves profile null, so the greeting and
        // featured title fall back to their nameless wording.
        runCatching { profile = repository.currentProfile() }
        loading = false
    }
    // Takes the first word of the trimmed display name. A two-word name gives its first word, and
    // a blank or missing name gives null.
    val firstName = profile?.displayName?.trim()?.substringBefore(" ")?.takeIf(String::isNotBlank)
    val featured = events.take(4)
    // Featured takes the first 4 events and nearby the next 5. With 10 events, nearby is indexes 4
    // to 8. With 3 events, nothing is left after the featured ones, so nearby repeats those same 3
    // instead of being empty.
    val nearby = events.drop(featured.size).take(5).ifEmpty { events.take(5) }

    LazyColumn(contentPadding = PaddingValues(top = 16.dp, bottom = 118.dp), verticalArrangement = Arrangement.spacedBy(29.dp)) {
        item { HomeGreeting(firstName, language) }
        // The spinner and the error card can show at once, because a failed event load still waits
        // for the profile step before clearing loading.
        if (loading) item { Box(Modifier.fillMaxWidth(), Alignment.Center) { CircularProgressIndicator() } }
        if (error) item { HomeErrorCard(language) }
        if (!loading && events.isNotEmpty()) {
            item { HomeFeaturedRow(firstName, language, featured, onOpen) }
            item { HomeNearbyRow(firstName, language, nearby, onOpen) }
            item { HomeSeeAll(language, events, onOpen) }
        }
        // The empty card is only for a load that succeeded with no events. A failed load shows
        // only the error card.
        if (!loading && !error && events.isEmpty()) item { HomeEmptyCard(language) }
    }
}

@Composable
private fun HomeSection(title: String, subtitle: String, events: List<FenletixEvent>, onOpen: (FenletixEvent) -> Unit) {
    Column {
        Column(Modifier.padding(horizontal = 20.dp)) {
            Text(title, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.height(13.dp))
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(13.dp)) {
            events.forEach { FeaturedEventCard(it, onOpen) }
        }
    }
}

@Composable
private fun FeaturedEventCard(event: FenletixEvent, onOpen: (FenletixEvent) -> Unit) = Card(
    Modifier.width(278.dp).clickable { onOpen(event) },
    shape = RoundedCornerShape(23.dp),
    colors = CardDefaults.cardColors(containerColor = Color(0xfff4f3f8)),
) {
    Box(Modifier.fillMaxWidth().height(175.dp).background(Brush.linearGradient(listOf(Color(0xff8dd1ff), Color(0xffe8e8f8)))), Alignment.TopStart) {
        Icon(Icons.Default.Event, null, Modifier.size(44.dp).align(Alignment.Center), Color.White.copy(alpha = .85f))
        // The dark badge in the top-left corner of the gradient shows the formatted start date
        // from eventDate.
        Surface(Modifier.padding(13.dp), shape = RoundedCornerShape(18.dp), color = Color(0xff30343a)) { EventBadge(event) }
    }
    Column(Modifier.padding(15.dp)) {
        Text(event.title, fontSize = 19.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // Lists the city before the venue and skips whichever is null. When both are missing, the
        // joined text is blank and "Fenletix" is shown.
        Text(listOfNotNull(event.city, event.venueName).joinToString(" · ").ifBlank { "Fenletix" }, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
        // Free events show a fixed label. Otherwise price and currency are joined by a space, and
        // each null part becomes empty.
        Text(if (event.isFree) "Gratuit" else "${event.price ?: ""} ${event.currency ?: ""}", fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Parses startsAt as an ISO offset date-time and formats it as day number, French short month name
 * and a literal dot, all upper-cased. Any parse failure, including a missing value, yields an
 * empty string, so the badge is blank rather than crashing.
 */
private fun eventDate(event: FenletixEvent) = runCatching {
    OffsetDateTime.parse(event.startsAt).format(DateTimeFormatter.ofPattern("d MMM.", Locale.FRENCH)).uppercase(Locale.ROOT)
}.getOrDefault("")

@Composable
fun ExploreScreen(language: String, repository: FenletixRepository, onOpen: (FenletixEvent) -> Unit) {
    var query by remember { mutableStateOf("") }
    var events by remember { mutableStateOf(emptyList<FenletixEvent>()) }
    LaunchedEffect(Unit) { runCatching { events = repository.publicEvents() } }
    // The match is case-insensitive on the title or the city. A blank query keeps every event, and
    // an event with a null city can match only by title.
    val filtered = events.filter { query.isBlank() || it.title.contains(query, true) || it.city?.contains(query, true) == true }
    LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 118.dp), verticalArrangement = Arrangement.spacedBy(15.dp)) {
        item { ExploreSearch(language, query) { query = it } }
        // Event ids serve as lazy keys, so they must be unique within the list, since LazyColumn
        // rejects duplicate keys.
        items(filtered, key = { it.id }) { EventCard(it, onOpen) }
    }
}

@Composable
fun CreateScreen(language: String, signedIn: Boolean, onAuthenticate: () -> Unit) = Column(Modifier.fillMaxSize().padding(24.dp)) {
    Text(mwText(language, "Créer", "Create", "Sala"), fontSize = 38.sp, fontWeight = FontWeight.Black)
    if (!signedIn) Button(onAuthenticate) { Text(mwText(language, "Se connecter", "Sign in", "Kota")) }
}

@Composable
fun FavoritesScreen(language: String, repository: FenletixRepository, onAuthenticate: () -> Unit, onOpen: (FenletixEvent) -> Unit) {
    var events by remember { mutableStateOf(emptyList<FenletixEvent>()) }
    // Starts in loading only when already signed in, so a signed-out user never sees a spinner
    // flash.
    var loading by remember { mutableStateOf(repository.isAuthenticated()) }
    // Keyed on the current auth state, so the effect runs again whenever isAuthenticated() reads
    // differently on a recomposition, for example after the auth sheet succeeds.
    LaunchedEffect(repository.isAuthenticated()) {
        if (!repository.isAuthenticated()) {
            loading = false
            return@LaunchedEffect
        }
        // A failed fetch is swallowed and leaves the list empty, so it ends in the same
        // empty-favorites item as having no favorites.
        runCatching { events = repository.favoriteEvents() }
        loading = false
    }
    LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 118.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        item { FavoritesHeader(language) }
        if (!repository.isAuthenticated()) item { SignInPrompt(language, onAuthenticate) }
        if (loading) item { Box(Modifier.fillMaxWidth(), Alignment.Center) { CircularProgressIndicator() } }
        items(events, key = { it.id }) { EventCard(it, onOpen) }
        // The empty state needs all three conditions, so it never shows under the sign-in prompt
        // or while the spinner runs.
        if (repository.isAuthenticated() && !loading && events.isEmpty()) item { FavoritesEmpty(language) }
    }
}

@Composable
fun ProfileScreen(language: String, repository: FenletixRepository, onAuthenticate: () -> Unit, onTickets: () -> Unit) {
    var profile by remember { mutableStateOf<FenletixProfile?>(null) }
    var loading by remember { mutableStateOf(repository.isAuthenticated()) }
    LaunchedEffect(repository.isAuthenticated()) {
        if (!repository.isAuthenticated()) {
            loading = false
            return@LaunchedEffect
        }
        runCatching { profile = repository.currentProfile() }
        loading = false
    }
    LazyColumn(contentPadding = PaddingValues(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 118.dp), verticalArrangement = Arrangement.spacedBy(18.dp)) {
        item { ProfileHeader(language) }
        if (loading) item { Box(Modifier.fillMaxWidth(), Alignment.Center) { CircularProgressIndicator() } }
        if (!repository.isAuthenticated()) item { SignInPrompt(language, onAuthenticate) }
        // The card appears only after a successful load. If the fetch fails, the signed-in user
        // still gets the actions row without a profile card.
        profile?.let { item { ProfileCard(it) } }
        if (repository.isAuthenticated()) item { ProfileActions(language, onTickets) }
    }
}

@Composable
internal fun ActivityTile(modifier: Modifier, icon: ImageVector, title: String, onClick: () -> Unit) = Card(
    modifier.height(112.dp).clickable(onClick = onClick),
    shape = RoundedCornerShape(24.dp),
    colors = CardDefaults.cardColors(containerColor = Color(0xfff4f3f8)),
) {
    Row(Modifier.fillMaxSize().padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
        Surface(shape = RoundedCornerShape(16.dp), color = Color(0xffddeeff)) { TileIcon(icon) }
        Spacer(Modifier.width(12.dp))
        Text(title, fontSize = 17.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun AuthSheet(language: String, repository: FenletixRepository, onDone: () -> Unit) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var creating by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Remembered so the store is built once per composition of the sheet, not on every
    // recomposition.
    val accountStore = remember { AccountSessionStore(context) }
    Column(Modifier.fillMaxWidth().padding(24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        FenletixWordmark()
        Text(if (creating) mwText(language, "Créer un compte", "Create account", "Sala compte") else mwText(language, "Connexion", "Sign in", "Kota"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        // Editing either field clears any shown error, so a stale message never sits next to
        // changed input.
        OutlinedTextField(email, { email = it; error = null }, Modifier.fillMaxWidth(), label = { Text("Email") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true)
        OutlinedTextField(password, { password = it; error = null }, Modifier.fillMaxWidth(), label = { Text(mwText(language, "Mot de passe", "Password", "Mot de passe")) }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true)
        error?.let { message ->
            Surface(
                shape = RoundedCornerShape(14.dp),
                color = MaterialTheme.colorScheme.errorContainer,
            ) {
                Row(Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.Info, null, tint = MaterialTheme.colorScheme.onErrorContainer)
                    Spacer(Modifier.width(9.dp))
                    Text(message, color = MaterialTheme.colorScheme.onErrorContainer, fontSize = 13.sp)
                }
            }
        }
        Button(
            {
                // Runs in the sheet's composition scope. busy disables the button for the whole
                // call, which blocks a second tap from starting a parallel request.
                scope.launch {
                    busy = true
                    error = null
                    runCatching {
                        if (creating) repository.signUp(email, password) else repository.signIn(email, password)
                    }.onSuccess {
                        // The new session is kept on this device, so the account switcher can
                        // return to it later.
                        accountStore.captureCurrent()
                        // busy is reset before onDone, so the sheet is idle whether or not the
                        // caller removes it.
                        busy = false
                        onDone()
                    }.onFailure {
                        busy = false
                        // On failure the sheet stays open with the inputs kept, and the mapped
                        // message is shown above the button.
                        error = friendlyAuthError(language, it, creating)
                    }
                }
            },
            Modifier.fillMaxWidth(),
            enabled = !busy && email.isNotBlank() && password.length >= 6,
        ) {
            if (busy) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
            }
            Text(if (creating) mwText(language, "Créer mon compte", "Create my account", "Sala compte na ngai") else mwText(language, "Se connecter", "Sign in", "Kota"))
        }
        // Switching mode keeps the typed email and password and only clears the error.
        TextButton({ creating = !creating; error = null }) { Text(if (creating) mwText(language, "J’ai déjà un compte", "I already have an account", "Nazali déjà na compte") else mwText(language, "Créer un compte", "Create an account", "Sala compte")) }
    }
}

/**
 * Maps an auth exception to a localized message by substring checks on its lower-cased message. A
 * null message becomes empty and falls through to the generic branch.
 */
private fun friendlyAuthError(language: String, throwable: Throwable, creating: Boolean): String {
    val raw = throwable.message.orEmpty().lowercase(Locale.ROOT)
    // Branches are tried in order and the first match wins. A message that mentions both "network"
    // and "password" is therefore reported as a connection problem.
    return when {
        raw.contains("unable to resolve host") ||
            raw.contains("no address associated") ||
            raw.contains("network") ||
            raw.contains("timeout") ||
            (raw.contains("connect") && raw.contains("failed")) -> mwText(
            language,
            "Connexion Internet indisponible. Vérifie ton réseau puis réessaie.",
            "Internet connection unavailable. Check your network and try again.",
            "Internet ezali te. Tala réseau na yo mpe meka lisusu.",
        )
        // A bare "400" counts as bad credentials only when signing in. For example, "HTTP 400"
        // during sign-up skips this branch and, with no other match, ends in the generic
        // create-account message.
        raw.contains("invalid login") ||
            raw.contains("invalid credentials") ||
            raw.contains("email or password") ||
            (raw.contains("400") && !creating) -> mwText(
            language,
            "E-mail ou mot de passe incorrect.",
            "Incorrect email or password.",
            "E-mail to mot de passe ezali malamu te.",
        )
        raw.contains("email not confirmed") -> mwText(
            language,
            "Confirme d’abord ton adresse e-mail, puis réessaie.",
            "Confirm your email address first, then try again.",
            "Ndima naino adresse e-mail na yo, sima meka lisusu.",
        )
        // A bare "422" counts as an existing account only when creating.
        raw.contains("already registered") ||
            raw.contains("already exists") ||
            raw.contains("user already") ||
            (raw.contains("422") && creating) -> mwText(
            language,
            "Un compte existe déjà avec cette adresse e-mail.",
            "An account already exists with this email address.",
            "Compte ezali déjà na adresse e-mail oyo.",
        )
        // Any password-related message during sign-up is reported as failing the requirements. On
        // sign-in, only the "email or password" phrase above is matched.
        raw.contains("password") && creating -> mwText(
            language,
            "Ce mot de passe ne respecte pas les critères de sécurité.",
            "This password does not meet the security requirements.",
            "Mot de passe oyo ekokisi sécurité te.",
        )
        // The last two branches cover unmatched messages, and their wording depends on the current
        // mode.
        creating -> mwText(
            language,
            "Impossible de créer le compte pour le moment. Réessaie.",
            "Unable to create the account right now. Try again.",
            "Tokoki te kosala compte sikoyo. Meka lisusu.",
        )
        else -> mwText(
            language,
            "Connexion impossible pour le moment. Réessaie.",
            "Unable to sign in right now. Try again.",
            "Tokoki te kokota sikoyo. Meka lisusu.",
        )
    }
}

@Composable
private fun EventCard(event: FenletixEvent, onOpen: (FenletixEvent) -> Unit) = Card(
    Modifier.fillMaxWidth().clickable { onOpen(event) },
    shape = RoundedCornerShape(24.dp),
    colors = CardDefaults.cardColors(containerColor = Color(0xfff4f3f8)),
) {
    Box(Modifier.fillMaxWidth().height(210.dp).background(Brush.linearGradient(listOf(Color(0xff8dd1ff), Color(0xffe8e8f8)))), Alignment.TopStart) {
        Icon(Icons.Default.Event, null, Modifier.size(48.dp).align(Alignment.Center), Color.White)
    }
    Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(event.title, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(listOfNotNull(event.venueName, event.city).joinToString(" · ").ifBlank { "Fenletix" }, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Same price rule as the featured card. When both price and currency are null on a paid
        // event, the text is a single space.
        Text(if (event.isFree) "Gratuit" else "${event.price ?: ""} ${event.currency ?: ""}", fontWeight = FontWeight.Bold)
    }
}

@Composable
private fun EmptyCard(text: String) = Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xfff4f3f8)), shape = RoundedCornerShape(24.dp)) {
    Box(Modifier.fillMaxWidth().padding(28.dp), Alignment.Center) { Text(text, color = MaterialTheme.colorScheme.onSurfaceVariant) }
}

@Composable
private fun LazyItemScope.HomeGreeting(firstName: String?, language: String) =
    with(EditorialHomeHeaderItem(firstName, language)) { Content() }

@Composable
private fun LazyItemScope.HomeErrorCard(language: String) = with(EditorialHomeErrorItem(language)) { Content() }

@Composable
private fun HomeFeaturedRow(firstName: String?, language: String, events: List<FenletixEvent>, onOpen: (FenletixEvent) -> Unit) = HomeSection(
    if (firstName != null) mwText(language, "Pour toi, $firstName", "For you, $firstName", "Mpo na yo, $firstName") else mwText(language, "Pour toi", "For you", "Mpo na yo"),
    mwText(language, "Des événements choisis selon tes intérêts", "Events selected around your interests", "Ba événement pona yo"),
    events,
    onOpen,
)

@Composable
private fun HomeNearbyRow(firstName: String?, language: String, events: List<FenletixEvent>, onOpen: (FenletixEvent) -> Unit) = HomeSection(
    mwText(language, "Près de toi", "Near you", "Pene na yo"),
    mwText(language, "Des événements dans ta ville ou près de chez toi", "Events in your city or near you", "Ba événement pene na yo"),
    events,
    onOpen,
)

@Composable
private fun HomeSeeAll(language: String, events: List<FenletixEvent>, onOpen: (FenletixEvent) -> Unit) =
    Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(15.dp)) {
        Text(mwText(language, "Tous les événements", "All events", "Ba événement nyonso"), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        events.forEach { EventCard(it, onOpen) }
    }

@Composable
private fun LazyItemScope.HomeEmptyCard(language: String) = NoEventsItem(language)

@Composable
private fun EventBadge(event: FenletixEvent) =
    Text(eventDate(event), Modifier.padding(horizontal = 11.dp, vertical = 8.dp), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)

@Composable
private fun ExploreSearch(language: String, query: String, onQuery: (String) -> Unit) =
    OutlinedTextField(query, onQuery, Modifier.fillMaxWidth(), label = { Text(mwText(language, "Recherche libre", "Free search", "Luka")) }, singleLine = true)

@Composable
private fun FavoritesHeader(language: String) =
    Text(mwText(language, "Favoris", "Favorites", "Oyo olingi"), fontSize = 38.sp, fontWeight = FontWeight.Black)

@Composable
private fun SignInPrompt(language: String, onAuthenticate: () -> Unit) = Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
    EmptyCard(mwText(language, "Connecte-toi pour retrouver ton espace.", "Sign in to find your space.", "Kota mpo na kozwa esika na yo."))
    Button(onAuthenticate, Modifier.fillMaxWidth()) { Text(mwText(language, "Se connecter", "Sign in", "Kota")) }
}

@Composable
private fun LazyItemScope.FavoritesEmpty(language: String) = with(EditorialFavoritesEmptyContent(language)) { Content() }

@Composable
private fun ProfileHeader(language: String) =
    Text(mwText(language, "Profil", "Profile", "Profil"), fontSize = 38.sp, fontWeight = FontWeight.Black)

@Composable
private fun ProfileCard(profile: FenletixProfile) = Card(Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xfff4f3f8)), shape = RoundedCornerShape(24.dp)) {
    Column(Modifier.padding(20.dp)) {
        Text(profile.displayName ?: profile.username ?: "Fenletix", fontSize = 22.sp, fontWeight = FontWeight.Bold)
        profile.username?.let { Text("@$it", color = MaterialTheme.colorScheme.onSurfaceVariant) }
    }
}

@Composable
private fun ProfileActions(language: String, onTickets: () -> Unit) = Row(Modifier.fillMaxWidth()) {
    ActivityTile(Modifier.weight(1f), Icons.Default.ConfirmationNumber, mwText(language, "Mes billets", "My tickets", "Ba tike na ngai"), onTickets)
}

@Composable
private fun TileIcon(icon: ImageVector) = Icon(icon, null, Modifier.padding(12.dp).size(24.dp))

