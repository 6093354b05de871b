/*
 * Shows another user's public profile as one scrolling list. A loader fetches the profile, social
 * counters, public events and links for userId into remembered states, and the list rebuilds from
 * those states. Some states are passed as state objects to item builders so they can read or
 * change them. The links state is also read by a bottom sheet that lists up to three links. The
 * hero card lays out avatar, name, location, counters and action buttons from values its caller
 * supplies, and helpers below format link URLs and share the profile through the system chooser.
 */
package com.fenletix.android.ui

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Event
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixProfileLink
import com.fenletix.android.data.FenletixProfileSocialStats
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.ProfileLinksRepository
import java.net.URI
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/**
 * Owns its data and takes navigation and sign-in actions as callbacks. States remembered with
 * userId as key go back to their initial values when userId changes, so a previous user's profile,
 * events or links are not kept once the key changes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PublicProfileScreen(
    language: String,
    repository: FenletixRepository,
    userId: String,
    onAuthenticate: () -> Unit,
    onFollowers: () -> Unit,
    onFollowing: () -> Unit,
    onEvent: (FenletixEvent) -> Unit
) {
    val scope = rememberCoroutineScope()
    // Its remember has no key, so one instance serves every userId this composition shows.
    val linksRepository = remember { ProfileLinksRepository() }
    val context = LocalContext.current
    // Null until a load sets it. A null profile after loading ends shows the not-found item
    // instead of the header.
    var profile by remember(userId) { mutableStateOf<FenletixProfile?>(null) }
    // Both the state object and a delegated var are kept: the object is handed to child items that
    // may update it, and the var is used for reads and writes here.
    val socialStatsState = remember(userId) { mutableStateOf(FenletixProfileSocialStats()) }
    var socialStats by socialStatsState
    val eventsState = remember(userId) { mutableStateOf<List<FenletixEvent>>(emptyList()) }
    var events by eventsState
    val profileLinksState = remember(userId) { mutableStateOf<List<FenletixProfileLink>>(emptyList()) }
    var profileLinks by profileLinksState
    // Handed to PublicProfileLinksItem as a state object; the sheet below is shown while it is
    // true.
    val linksOpenState = remember(userId) { mutableStateOf(false) }
    var linksOpen by linksOpenState
    // Starts true so the first frame shows the spinner rather than the not-found item before the
    // load has run.
    var loading by remember(userId) { mutableStateOf(true) }
    val followBusyState = remember { mutableStateOf(false) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState

    // Loads in a fixed order: profile, counters, events, then links. A failure in any of the first
    // three stops the sequence and leaves the later states at their previous values. Link loading
    // has its own runCatching, so its failure alone only yields an empty list and does not set an
    // error.
    suspend fun reload() {
        loading = true
        runCatching {
            profile = repository.profile(userId)
            socialStats = repository.profileSocialStats(userId)
            events = repository.publicEventsForOrganizer(userId)
            profileLinks = runCatching { linksRepository.load(userId) }.getOrDefault(emptyList())
            // With no stored links, falls back to a single link that legacyLink derives from the
            // profile URL. A null result gives an empty list, which hides the links item.
            if (profileLinks.isEmpty()) {
                profileLinks = linksRepository.legacyLink(profile?.profileUrl)?.let { listOf(it) } ?: emptyList()
            }
        }.onFailure {
            // A cancelled load, as when userId changes, is no error: it ends here, and the next
            // load clears the spinner.
            if (it is CancellationException) throw it
            // Only the message is kept. A failure with a null message leaves error null, so no
            // error item appears.
            error = it.message
        }
        // Reached on success and on any failure the outer wrapper caught, so the spinner clears.
        loading = false
    }

    // Keyed on userId: a new id cancels the running load and starts a fresh one.
    LaunchedEffect(userId) { reload() }

    // Items appear in this order: spinner, error, not-found, header, bio, links, events title,
    // then the events.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 135.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        if (loading) item { CircularProgressIndicator() }
        // The error item can appear alongside content, because a load that fails partway leaves
        // the states it already set in place.
        error?.let { item { ErrorMessageItem(it)(this, currentComposer, 0) } }
        // Waits for loading to end, so a load in progress never shows the not-found message.
        if (!loading && profile == null) item { NotFoundMessageItem(language)(this, currentComposer, 0) }
        profile?.let { item {
            ProfileHeaderItem(it, repository, userId, language, onFollowers, onFollowing, onAuthenticate, scope, socialStatsState, context, eventsState, followBusyState, errorState)(this, currentComposer, 0)
        } }
        // A null or blank bio skips the about item.
        profile?.bio?.takeIf { it.isNotBlank() }?.let { item { PublicProfileAboutItem(language, it)(this) } }
        // Hidden when both the stored links and the legacy fallback came back empty.
        if (profileLinks.isNotEmpty()) item { PublicProfileLinksItem(linksOpenState, profileLinksState)(this) }
        item { EventsHeader(language, eventsState) }
        if (events.isEmpty()) item { NoEventsItem(language) }
        // The first event gets its own lead card, keyed by its id so the slot stays stable across
        // reloads.
        events.firstOrNull()?.let { lead -> item(key = "lead-${lead.id}") { FenletixEditorialLeadCard(language, lead, onOpen = onEvent) } }
        // The remaining events go two per row: with 4 events, drop(1) leaves 3 and chunked(2)
        // gives rows of 2 and 1. Each key joins the row index with the ids it holds, e.g.
        // gallery-0-a-b, so a row whose contents change gets a new key.
        events.drop(1).chunked(2).forEachIndexed { index, pair ->
            item(key = "gallery-$index-${pair.joinToString(separator = "-") { it.id }}") { EditorialRowItem(pair, language, onEvent)(this, currentComposer, 0) }
        }
    }

    if (linksOpen) {
        // Dismissing the sheet clears linksOpen, which removes it from composition.
        ModalBottomSheet(onDismissRequest = { linksOpen = false }) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp)
                    .padding(bottom = 28.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                Text(
                    text = mwText(language, "Liens", "Links", "Ba liens"),
                    modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold
                )
                // Only the first three links are listed, even when more were loaded.
                profileLinks.take(3).forEach { link ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // The flag is cleared before the link opens, so the sheet is not
                                // shown again once the link has opened.
                                linksOpen = false
                                openFenletixLink(context, link.url)
                            }
                            .padding(vertical = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = Icons.Default.Link,
                            contentDescription = null,
                            modifier = Modifier.size(24.dp)
                        )
                        Spacer(modifier = Modifier.width(14.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = link.title,
                                fontSize = 17.sp,
                                fontWeight = FontWeight.SemiBold,
                                maxLines = 1
                            )
                            // Shows host and path instead of the raw URL.
                            Text(
                                text = profileLinkDisplayUrl(link.url),
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                fontSize = 14.sp,
                                maxLines = 1
                            )
                        }
                        Icon(
                            imageVector = Icons.Default.OpenInNew,
                            contentDescription = null,
                            tint = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }
}

/**
 * Has no state of its own. Taps on the counters, follow and share go out through callbacks, and
 * busy and stats decide how the follow button looks.
 */
@Composable
fun PremiumPublicProfileHero(
    person: FenletixProfile,
    avatarUrl: String?,
    eventCount: Int,
    stats: FenletixProfileSocialStats,
    showActions: Boolean,
    busy: Boolean,
    language: String,
    onFollowers: () -> Unit,
    onFollowing: () -> Unit,
    onFollow: () -> Unit,
    onShare: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    val heroGradient = Brush.linearGradient(
        colors = listOf(
            colors.primary.copy(alpha = 0.13f),
            colors.surface,
            colors.tertiary.copy(alpha = 0.08f)
        )
    )
    Surface(
        modifier = Modifier.fillMaxWidth().shadow(12.dp, RoundedCornerShape(31.dp)),
        shape = RoundedCornerShape(31.dp),
        tonalElevation = 1.dp
    ) {
        Column(
            modifier = Modifier.background(heroGradient).padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(17.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Three stacked circles make the ring: a 106 dp tinted disc, a 98 dp surface disc
                // over it and the 92 dp avatar. That leaves a 4 dp tinted band and a 3 dp surface
                // band on each side.
                Box(modifier = Modifier.size(108.dp), contentAlignment = Alignment.Center) {
                    Box(
                        modifier = Modifier.size(106.dp).clip(CircleShape).background(colors.primary.copy(alpha = 0.10f))
                    )
                    Box(
                        modifier = Modifier.size(98.dp).clip(CircleShape).background(colors.surface),
                        contentAlignment = Alignment.Center
                    ) {
                        // Falls back to "M" when both displayName and username are null.
                        PublicProfileAvatar(
                            url = avatarUrl,
                            fallback = person.displayName ?: person.username ?: "M",
                            size = 92
                        )
                    }
                }

                Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(7.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Uses displayName, then username, then a fixed brand string.
                        Text(
                            text = person.displayName ?: person.username ?: "Fenletix",
                            modifier = Modifier.weight(1f),
                            fontSize = 29.sp,
                            fontWeight = FontWeight.ExtraBold,
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis
                        )
                        // The badge is drawn only for verified profiles, after a small gap from
                        // the name.
                        if (person.isVerified) {
                            Spacer(modifier = Modifier.width(6.dp))
                            Icon(
                                imageVector = Icons.Default.Verified,
                                contentDescription = null,
                                modifier = Modifier.size(19.dp),
                                tint = colors.primary
                            )
                        }
                    }
                    person.username?.takeIf { it.isNotBlank() }?.let {
                        Text(
                            text = "@${it.removePrefix("@")}",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = colors.primary
                        )
                    }
                    // Joins the non-null parts, so a city and a country code become "Paris, FR".
                    // With only one part there is no comma, and when both are null the joined
                    // string is empty and the chip is skipped.
                    listOfNotNull(person.city, person.countryCode)
                        .joinToString(", ")
                        .takeIf { it.isNotBlank() }
                        ?.let { location ->
                            Surface(
                                shape = CircleShape,
                                color = colors.onSurface.copy(alpha = 0.045f)
                            ) {
                                Text(
                                    text = location
                                )
                            }
                        }
                }
            }

            Surface(
                shape = RoundedCornerShape(24.dp),
                color = colors.surface.copy(alpha = 0.82f)
            ) {
                StatsRow(
                    eventCount = eventCount,
                    language = language,
                    socialStats = stats,
                    onFollowers = onFollowers,
                    onFollowing = onFollowing
                )
            }

            // Actions are hidden when showActions is false. The follow button is disabled while
            // busy, so taps can't repeat while a request is running.
            if (showActions) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Button(
                        onClick = onFollow,
                        modifier = Modifier.weight(1f).height(48.dp),
                        enabled = !busy,
                        shape = RoundedCornerShape(15.dp)
                    ) { FollowLabel(busy, stats, language) }
                    OutlinedButton(
                        onClick = onShare,
                        modifier = Modifier.weight(1f).height(48.dp),
                        shape = RoundedCornerShape(15.dp)
                    ) { ShareLabel(language) }
                }
            }
        }
    }
}

/**
 * A tappable counter column: icon in a tinted circle, then the number, then a one-line label. The
 * caller's modifier comes first, so weights set by the row apply before the click area and
 * padding.
 */
@Composable
fun PremiumPublicStat(
    icon: ImageVector,
    value: Int,
    label: String,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier
            .clickable(onClick = onClick)
            .padding(vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Surface(
            modifier = Modifier.size(31.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.primary.copy(alpha = 0.11f)
        ) {
            Box(contentAlignment = Alignment.Center) {
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(14.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
        }
        Text(
            text = value.toString(),
            fontSize = 21.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = label,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1
        )
    }
}

@Composable
fun PublicStatDivider() {
    // A thin vertical rule whose 48 dp height roughly matches a stat column.
    Box(
        modifier = Modifier
            .width(1.dp)
            .height(48.dp)
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
    )
}

/**
 * The initial letter is drawn first and the image over it, so the letter is what shows when the
 * url is null or blank.
 */
@Composable
internal fun PublicProfileAvatar(
    url: String?,
    fallback: String,
    size: Int = 96
) {
    Box(
        modifier = Modifier.size(size.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.1f)),
        contentAlignment = Alignment.Center
    ) {
        // An empty fallback gives empty text. The letter's size scales with the circle: size 92
        // gives 92 × 0.35 = 32.2 sp.
        Text(fallback.take(1).uppercase(Locale.ROOT), fontSize = (size * 0.35f).sp, fontWeight = FontWeight.Bold)
        if (!url.isNullOrBlank()) AsyncImage(model = url, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }
}

/** Shares the profile's link through the system chooser; the link is built from userId alone. */
internal fun shareProfile(userId: String, context: Context, language: String) {
    val shareText = "https://app.example/profile/$userId"
    // The chooser title is chosen through mwText from the language, so the system sheet follows
    // the app's language rather than the device's.
    context.startActivity(
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, shareText)
            },
            mwText(language, "Partager le profil", "Share profile", "Kabola profil")
        )
    )
}

/** Title of the events section, with their count in a chip. */
@Composable
private fun EventsHeader(language: String, events: MutableState<List<FenletixEvent>>) {
    // The count chip sits at the trailing end because the title takes all the remaining width.
    Row(modifier = Modifier.fillMaxWidth().padding(top = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = mwText(language, "Événements", "Events", "Milulu"),
            modifier = Modifier.weight(1f),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold
        )
        // Receives the same events state the list uses, so the count follows every reload.
        Surface(shape = CircleShape, color = MaterialTheme.colorScheme.surfaceVariant) { PublicProfileEventCountText(events)() }
    }
}

/** The hero's counters: events, followers and following; the last two open their lists. */
@Composable
private fun StatsRow(
    eventCount: Int,
    language: String,
    socialStats: FenletixProfileSocialStats,
    onFollowers: () -> Unit,
    onFollowing: () -> Unit
) {
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // The events counter has an empty click handler, so tapping it does nothing.
        PremiumPublicStat(Icons.Default.Event, eventCount, mwText(language, "Événements", "Events", "Milulu"), Modifier.weight(1f)) {}
        PublicStatDivider()
        PremiumPublicStat(Icons.Default.Group, socialStats.followersCount, mwText(language, "Abonnés", "Followers", "Balandeli"), Modifier.weight(1f), onFollowers)
        PublicStatDivider()
        PremiumPublicStat(Icons.Default.PersonAdd, socialStats.followingCount, mwText(language, "Abonnements", "Following", "Oyo alandaka"), Modifier.weight(1f), onFollowing)
    }
}

@Composable
private fun FollowLabel(busy: Boolean, stats: FenletixProfileSocialStats, language: String) {
    // A spinner replaces the label while a follow request is busy. Otherwise the label follows
    // stats.isFollowing.
    if (busy) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
    } else {
        Text(
            if (stats.isFollowing) mwText(language, "Abonné", "Following", "Olandi") else mwText(language, "Suivre", "Follow", "Landa"),
            fontWeight = FontWeight.Bold
        )
    }
}

@Composable
private fun ShareLabel(language: String) = Text(mwText(language, "Partager", "Share", "Kabola"), fontWeight = FontWeight.Bold)

fun profileLinkHost(link: FenletixProfileLink): String =
    runCatching { URI(link.url).host?.removePrefix("www.") }.getOrNull()?.takeIf { it.isNotBlank() } ?: link.title

private fun profileLinkDisplayUrl(value: String): String = runCatching {
    val uri = URI(value)
    val host = uri.host?.removePrefix("www.") ?: return@runCatching value
    // A null path, as in an opaque URI, becomes an empty string through orEmpty.
    val path = uri.path?.takeIf { it != "/" }.orEmpty()
    host + path
}.getOrDefault(value)
