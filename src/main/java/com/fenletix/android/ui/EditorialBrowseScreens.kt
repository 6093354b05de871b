/*
 * Compose screens for home, explore and favorites that load events from FenletixRepository, show
 * them, and report impressions and opens through TrackingRepository. Each screen keeps its lists
 * in remembered state and fills them from a LaunchedEffect. The displayed list is worked out again
 * on each recomposition: on home and explore it is the recommendation result's ranked events when
 * that list is non-empty, and otherwise the plain public list. trackedContext builds the shared
 * tracking context from the section, the display index and the recommendation data. The opened
 * event and that same context are then passed to the caller's onOpen.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixRecommendationResult
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.RecommendationRepository
import com.fenletix.android.data.TrackingRepository
import com.fenletix.android.ui.theme.LocalLiquidTokens
import kotlinx.coroutines.CoroutineScope

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Builds the tracking context for an event, enriched with recommendation data when the event was ranked.
private fun trackedContext(
    surface: String,
    section: String,
    index: Int,
    event: FenletixEvent,
    result: FenletixRecommendationResult? = null
): FenletixInteractionContext {
    // info is null when there is no result or the event has no entry in it. position is the
    // event's index in the ranked list, and indexOfFirst's -1 for a missing event becomes null
    // through takeIf; for ranked [a, b, c] and event b, serverRank is 1, while displayPosition is
    // whatever index the caller passes.
    val info = result?.info?.get(event.id)
    val position = result?.events?.indexOfFirst { it.id == event.id }?.takeIf { it >= 0 }
    // Without a result the metadata still carries both keys: mode becomes "organic" and reason
    // becomes the empty string.
    return FenletixInteractionContext(
        source = surface,
        sourceSection = section,
        displayPosition = index,
        serverRank = position,
        recommendationRequestId = info?.recommendationRequestId,
        algorithmVersion = info?.algorithmVersion,
        metadata = mapOf(
            "recommendation_mode" to (result?.mode ?: "organic"),
            "recommendation_reason" to (info?.reason ?: "")
        )
    )
}

@Composable
fun EditorialHomeScreen(
    language: String,
    repository: FenletixRepository,
    onOpen: (FenletixEvent, FenletixInteractionContext) -> Unit
) {
    // remember keeps one repository instance per screen composition, so a recomposition does not
    // create new ones.
    val recommendationRepository = remember { RecommendationRepository() }
    val trackingRepository = remember { TrackingRepository() }
    val scope = rememberCoroutineScope()
    var events by remember { mutableStateOf<List<FenletixEvent>>(emptyList()) }
    var recommendations by remember { mutableStateOf<FenletixRecommendationResult?>(null) }
    var profile by remember { mutableStateOf<FenletixProfile?>(null) }
    var error by remember { mutableStateOf(false) }
    // loading starts true so the progress bar shows before the first load finishes.
    var loading by remember { mutableStateOf(true) }
    // Keyed on Unit, so this runs once each time the screen enters composition. Recommendations
    // are requested only after the public list loads; a failure sets error and leaves events
    // empty.
    LaunchedEffect(Unit) {
        runCatching { repository.publicEvents() }
            .onSuccess {
                events = it
                recommendations = recommendationRepository.load("home", it)
            }
            .onFailure { error = true }
        // The profile is fetched only for a signed-in user, and a failure is ignored, so the
        // greeting falls back to having no name.
        if (repository.isAuthenticated()) {
            runCatching { repository.currentProfile() }.onSuccess { profile = it }
        }
        // loading is cleared after both steps, whether or not they succeeded.
        loading = false
    }
    // Ranked order when recommendations are available, otherwise the plain public list.
    val displayEvents = recommendations?.events?.takeIf { it.isNotEmpty() } ?: events
    // Takes the first word of the display name: " Ama Kabila " trims to "Ama Kabila" and gives
    // "Ama". A blank name gives null, and the greeting then has no name.
    val firstName = profile?.displayName?.trim()
        ?.substringBefore(" ")?.takeIf { it.isNotBlank() }
    val hero = displayEvents.take(4)
    // Upcoming holds the five events after the hero block: with 10 events, hero is 0–3 and
    // upcoming is 4–8. With 4 or fewer events the drop leaves nothing, so the first five are
    // reused; with 3 events, the rail repeats the hero cards.
    val upcoming = displayEvents.drop(hero.size).take(5).ifEmpty { displayEvents.take(5) }
    // Restarts whenever the displayed list or the result changes, and each restart sends the first
    // 20 impressions again, indexed by position in displayEvents.
    LaunchedEffect(displayEvents, recommendations) {
        displayEvents.take(20).forEachIndexed { index, event ->
            trackingRepository.impression(event.id, trackedContext("home", "feed", index, event, recommendations))
        }
    }
    // Tracking runs in a coroutine and is not awaited, so onOpen fires at once with the same
    // context that is sent to tracking.
    fun open(event: FenletixEvent, section: String, index: Int) {
        val context = trackedContext("home", section, index, event, recommendations)
        scope.launch { trackingRepository.open(event.id, context) }
        onOpen(event, context)
    }
    LazyColumn(
        contentPadding = PaddingValues(top = 16.dp, bottom = 118.dp),
        verticalArrangement = Arrangement.spacedBy(29.dp)
    ) {
        item {
            Column(Modifier.padding(horizontal = 20.dp)) {
                FenletixWordmark(fontSize = 32.sp)
                Spacer(Modifier.height(20.dp))
                // The English greeting is always "Good evening", whatever the time of day.
                Text(
                    text = if (language == "fr") {
                        if (firstName == null) "Bonjour." else "Bonjour, $firstName."
                    } else {
                        if (firstName == null) "Good evening." else "Good evening, $firstName."
                    },
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(3.dp))
                Text(
                    text = if (language == "fr") {
                        "Que se passe-t-il ce week-end à Kinshasa ?"
                    } else {
                        "What's on in Kinshasa this weekend?"
                    },
                    fontSize = 15.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
        if (loading) item { LinearProgressIndicator(Modifier.fillMaxWidth().padding(horizontal = 20.dp)) }
        // The error item can show together with the empty-state guard below, because that guard
        // excludes the error case.
        if (error) item { with(EditorialHomeErrorItem(language)) { Content() } }
        // Event sections appear only after loading ends and there is at least one event to show.
        if (!loading && displayEvents.isNotEmpty()) {
            item {
                Column(Modifier.padding(horizontal = 20.dp)) {
                    FenletixSectionHeader(
                        title = if (language == "fr") "Sélection cette semaine" else "Pick of the week",
                        subtitle = if (language == "fr") "Des rendez-vous choisis pour vos sorties" else "Curated outings for you"
                    )
                    Spacer(Modifier.height(15.dp))
                    // The hero index equals the event's index in displayEvents, because hero is a
                    // prefix of it. Category labels go only on the first two cards and are English
                    // in both languages.
                    hero.forEachIndexed { index, event ->
                        FenletixEditorialGridCard(
                            language = language, event = event,
                            category = if (index == 0) "Must see" else if (index == 1) "Trending" else null,
                            modifier = Modifier.fillMaxWidth(),
                            onOpen = { open(it, "feed", index) }
                        )
                        // The spacer goes between cards only, never after the last one.
                        if (index != hero.lastIndex) Spacer(Modifier.height(14.dp))
                    }
                }
            }
            item {
                // Rail indexes are positions within upcoming (0–4), although the section is
                // reported as "feed".
                EditorialRail(language, language.label("Ce week-end", "This weekend"), language.label("5 choix du samedi au mardi", "5 picks from Sat to Tue"), upcoming) { event, index ->
                    open(event, "feed", index)
                }
            }
            item {
                Column(Modifier.padding(horizontal = 20.dp)) {
                    FenletixSectionHeader(
                        title = if (language == "fr") "Tous les événements" else "All events",
                        subtitle = if (language == "fr") "Tous les rendez-vous publiés" else "All published events"
                    )
                    Spacer(Modifier.height(15.dp))
                    Column(verticalArrangement = Arrangement.spacedBy(13.dp)) {
                        // rowIndex * 2 + i gives the event's position in displayEvents: the second
                        // card of row 2 is index 5.
                        displayEvents.chunked(2).forEachIndexed { rowIndex, row ->
                            Row(horizontalArrangement = Arrangement.spacedBy(13.dp)) {
                                row.forEachIndexed { i, event ->
                                    FenletixEditorialGridCard(
                                        language = language, event = event, category = null,
                                        modifier = Modifier.weight(1f),
                                        onOpen = { open(it, "feed", rowIndex * 2 + i) }
                                    )
                                }
                                // When the count is odd, the last row holds one card; the weighted
                                // spacer keeps that card at half width instead of stretching it.
                                if (row.size == 1) Spacer(Modifier.weight(1f))
                            }
                        }
                    }
                }
            }
        }
        // The placeholder card shows only after a successful load that returned no events.
        if (!loading && !error && displayEvents.isEmpty()) {
            item {
                FenletixGridCard(
                    title = language.label("Aucun événement", "No events"),
                    subtitle = "",
                    location = "",
                    price = language.label("Bientôt", "Soon"),
                    modifier = Modifier.padding(horizontal = 20.dp),
                    badge = ""
                )
            }
        }
    }
}

/**
 * Shows a titled, horizontally scrolling row of fixed-width cards, and reports each open with the
 * card's index within events.
 */
@Composable
internal fun EditorialRail(
    language: String,
    title: String,
    subtitle: String,
    events: List<FenletixEvent>,
    onOpen: (FenletixEvent, Int) -> Unit
) {
    Column {
        Column(Modifier.padding(horizontal = 20.dp)) {
            Text(title, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Spacer(Modifier.height(13.dp))
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            events.forEachIndexed { index, event ->
                FenletixEditorialGridCard(
                    language = language,
                    event = event,
                    modifier = Modifier.width(220.dp),
                    onOpen = { onOpen(it, index) }
                )
            }
        }
    }
}

/**
 * Shows a searchable event list: the query filters the ranked or public list, and both searches
 * and opens are tracked.
 */
@Composable
fun EditorialExploreScreen(
    language: String,
    repository: FenletixRepository,
    onOpen: (FenletixEvent, FenletixInteractionContext) -> Unit
) {
    val recommendationRepository = remember { RecommendationRepository() }
    val trackingRepository = remember { TrackingRepository() }
    val scope = rememberCoroutineScope()
    var query by remember { mutableStateOf("") }
    var events by remember { mutableStateOf<List<FenletixEvent>>(emptyList()) }
    var recommendations by remember { mutableStateOf<FenletixRecommendationResult?>(null) }
    // Loads once, and a failure is silent: the list simply stays empty.
    LaunchedEffect(Unit) {
        runCatching { repository.publicEvents() }.onSuccess {
            events = it
            recommendations = recommendationRepository.load("explore", it)
        }
    }
    val displayEvents = recommendations?.events?.takeIf { it.isNotEmpty() } ?: events
    // Matching ignores case on title, city and venue, and a null city or venue never matches;
    // "gomb" matches a city of "Gombe".
    val filtered = if (query.isBlank()) displayEvents else displayEvents.filter {
        it.title.contains(query, true) || it.city?.contains(query, true) == true || it.venueName?.contains(query, true) == true
    }
    // Debounced search tracking once the query has at least two characters.
    LaunchedEffect(query, filtered.size) {
        // Blank-padded input is trimmed before the length check, so " a " counts as 1 character
        // and is not tracked.
        if (query.trim().length < 2) return@LaunchedEffect
        // Each keystroke changes the key and cancels the running effect, so only a query that
        // stays unchanged for 550 ms is sent. The search is sent again if the result count later
        // changes.
        delay(550)
        trackingRepository.trackSearch(query, "explore", resultCount = filtered.size)
    }
    // LaunchedEffect compares keys with equals, so the filtered list restarts this effect only
    // when its contents change, not on each recomposition. At most 30 impressions are sent, and
    // the section depends on whether a query is active.
    LaunchedEffect(filtered, recommendations) {
        filtered.take(30).forEachIndexed { index, event ->
            trackingRepository.impression(
                event.id,
                trackedContext("explore", if (query.isBlank()) "feed" else "search_results", index, event, recommendations)
            )
        }
    }
    fun open(event: FenletixEvent, index: Int) {
        val context = trackedContext(
            "explore",
            if (query.isBlank()) "feed" else "search_results",
            index,
            event,
            recommendations
        )
        scope.launch {
            trackingRepository.open(event.id, context)
            // A search selection is recorded only while a query is active, with the result count
            // current at the time of the click.
            if (query.isNotBlank()) trackingRepository.trackSearch(
                query,
                "explore",
                resultCount = filtered.size,
                selectedEventId = event.id
            )
        }
        onOpen(event, context)
    }
    LazyColumn(
        contentPadding = PaddingValues(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 118.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                label = { Text(language.label("Recherche libre", "Free search")) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
        }
        // Items are keyed by event id, so ids must be unique within filtered, as Compose requires
        // distinct lazy keys. The index passed to open is the position in filtered.
        items(filtered.size, key = { filtered[it].id }) { index ->
            val event = filtered[index]
            FenletixEditorialGridCard(
                language = language,
                event = event,
                onOpen = { open(event, index) }
            )
        }
    }
}

/**
 * Shows a signed-in user's saved events, or a sign-in prompt for a guest, and tracks impressions
 * and opens under the "saved" section.
 */
@Composable
fun EditorialFavoritesScreen(
    language: String,
    repository: FenletixRepository,
    onAuthenticate: () -> Unit,
    onOpen: (FenletixEvent, FenletixInteractionContext) -> Unit
) {
    val trackingRepository = remember { TrackingRepository() }
    val scope = rememberCoroutineScope()
    var events by remember { mutableStateOf<List<FenletixEvent>>(emptyList()) }
    // The initial value matches the sign-in state, so a guest never sees a progress bar.
    var loading by remember { mutableStateOf(repository.isAuthenticated()) }
    // The key is the sign-in state read during composition, so the effect reruns when a
    // recomposition sees that state change. A guest just has loading cleared and no request is
    // made.
    LaunchedEffect(repository.isAuthenticated()) {
        if (!repository.isAuthenticated()) {
            loading = false
            return@LaunchedEffect
        }
        // A failed request keeps the previous list and still ends loading.
        runCatching { repository.favoriteEvents() }.onSuccess { events = it }
        loading = false
    }
    // Every favorite gets an impression, with no recommendation fields. The effect reruns only
    // when the list's contents change.
    LaunchedEffect(events) {
        events.forEachIndexed { index, event ->
            trackingRepository.impression(
                event.id,
                FenletixInteractionContext(
                    source = "favorites",
                    sourceSection = "saved",
                    displayPosition = index
                )
            )
        }
    }
    LazyColumn(
        contentPadding = PaddingValues(start = 20.dp, top = 22.dp, end = 20.dp, bottom = 118.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        item {
            Text(language.label("Favoris", "Favorites"), fontSize = 44.sp, fontWeight = FontWeight.Bold)
            Text(language.label("Votre liste de sorties à Kinshasa.", "Your Kinshasa outing list."), fontSize = 17.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The sign-in prompt and button replace nothing else: the title, progress bar and list
        // items are still emitted around them.
        if (!repository.isAuthenticated()) {
            item {
                Text(
                    language.label("Connectez-vous pour conserver vos événements favoris.", "Sign in to save your favorite events."),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
                Button(
                    onClick = onAuthenticate,
                    modifier = Modifier.fillMaxWidth().height(50.dp).semantics { contentDescription = "Favorites sign in action" },
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = LocalLiquidTokens.current.navyDeep, contentColor = MaterialTheme.colorScheme.onTertiary)
                ) { Text(language.label("Se connecter", "Sign in")) }
            }
        }
        if (loading) item { LinearProgressIndicator(Modifier.fillMaxWidth()) }
        items(events.size, key = { events[it].id }) { index ->
            val event = events[index]
            FenletixEditorialGridCard(
                language = language,
                event = event,
                onOpen = {
                    val context = FenletixInteractionContext("favorites", "saved", index)
                    scope.launch { trackingRepository.open(event.id, context) }
                    onOpen(event, context)
                }
            )
        }
        // The empty card is limited to a signed-in user whose load has finished with no favorites.
        if (repository.isAuthenticated() && !loading && events.isEmpty()) item {
            FenletixGridCard(
                title = language.label("Aucun favori", "No favorites"),
                subtitle = "",
                location = "",
                price = language.label("Aucun", "None"),
                badge = ""
            )
        }
    }
}

/** The French text for "fr", the English one for any other language, as on these screens. */
internal fun String.label(fr: String, en: String): String = if (this == "fr") fr else en

/**
 * Opens an event from a section of the home feed: the tracking context carries the section and the
 * index within it, the open is tracked in scope, and the caller gets the same context.
 */
internal fun openHomeEvent(
    scope: CoroutineScope,
    onOpen: (FenletixEvent, FenletixInteractionContext) -> Unit,
    ranked: State<FenletixRecommendationResult?>,
    tracking: TrackingRepository,
    event: FenletixEvent,
    section: String,
    index: Int
) {
    // ranked.value is read at click time, so the context uses whichever result is current when the
    // user opens the event.
    val context = trackedContext("home", section, index, event, ranked.value)
    scope.launch { tracking.open(event.id, context) }
    onOpen(event, context)
}

/** Title and muted subtitle above a section of cards. */
@Composable
fun FenletixSectionHeader(title: String, subtitle: String) {
    Column {
        Text(title, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        Text(subtitle, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** A card of text alone, for an empty list; blank lines are left out. */
@Composable
fun FenletixGridCard(
    title: String,
    subtitle: String,
    location: String,
    price: String,
    modifier: Modifier = Modifier,
    badge: String = ""
) {
    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f))
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(5.dp)) {
            // The badge is drawn in upper case and left out when it is blank; the empty-state
            // cards pass an empty badge.
            if (badge.isNotBlank()) Text(badge.uppercase(), fontSize = 10.sp, fontWeight = FontWeight.SemiBold, color = MaterialTheme.colorScheme.primary)
            Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            // Blank subtitle and location lines are skipped, so the empty-state cards show only a
            // title and a price line.
            listOf(subtitle, location).filter { it.isNotBlank() }.forEach {
                Text(it, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            if (price.isNotBlank()) Text(price, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
