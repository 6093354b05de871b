/*
 * Turns an event's start time, place and price into short display strings, and lays them out in
 * two card styles: a full-width lead card and a compact grid card. Both cards draw their picture
 * with FenletixEventArtwork, which asks EventMediaRepository for one image URL per event id and
 * shows a gradient with a spinner, and later a calendar icon, when there is no image. The date and
 * time helpers return an empty string on any parse failure, and each caller decides whether to
 * hide the blank text. Tapping a card passes the whole event to its onOpen callback.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.fenletix.android.core.mwText
import com.fenletix.android.data.EventMediaRepository
import com.fenletix.android.data.FenletixEvent
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Matches the language code without regard to case. Both "ln" and "ln-cd" map to the Lingala
 * (Congo) tag, and any other code falls back to English, so an unknown language still gives
 * readable month names.
 */
private fun eventLocale(language: String): Locale = when (language.lowercase()) {
    "fr" -> Locale.FRENCH
    "ln", "ln-cd" -> Locale.forLanguageTag("ln-CD")
    else -> Locale.ENGLISH
}

/**
 * Parses startsAt as an ISO-8601 timestamp that carries an offset and formats it as day plus short
 * month, such as "7 MAR". The offset in the string is used as is, with no conversion to the device
 * zone. Uppercasing uses the same locale, so French month abbreviations follow French case rules.
 * Text without an offset, or any other parse error, yields "".
 */
internal fun editorialDate(language: String, e: FenletixEvent): String = runCatching {
    val locale = eventLocale(language)
    OffsetDateTime.parse(e.startsAt)
        .format(DateTimeFormatter.ofPattern("d MMM", locale))
        .uppercase(locale)
}.getOrDefault("")

/**
 * Uses a 24-hour "HH:mm" clock in the timestamp's own offset, so "…T19:05+02:00" gives "19:05" on
 * every device. Parse failures give "", just as in editorialDate.
 */
internal fun editorialTime(language: String, e: FenletixEvent): String = runCatching {
    OffsetDateTime.parse(e.startsAt)
        .format(DateTimeFormatter.ofPattern("HH:mm", eventLocale(language)))
}.getOrDefault("")

/**
 * Prefers the city over the venue. Values that are only whitespace count as missing, so city "  "
 * with venue " Arena " gives "Arena". The last fallback is a fixed word, so this function never
 * returns a blank string.
 */
internal fun editorialLocation(e: FenletixEvent): String {
    val city = e.city?.trim()
    if (!city.isNullOrEmpty()) return city
    val venue = e.venueName?.trim()
    return if (!venue.isNullOrEmpty()) venue else "Fenletix"
}

/**
 * isFree is checked first, so a free event shows the localized free label even when it also has a
 * price. A missing price shows an em dash.
 */
internal fun editorialPrice(language: String, e: FenletixEvent): String {
    if (e.isFree) return mwText(language, "Gratuit", "Free", "Ofela")
    val price = e.price ?: return "—"
    // Whole amounts are shown without a decimal part.
    val amount = price.takeIf { it % 1.0 != 0.0 } ?: price.toInt()
    // A missing currency defaults to USD, and codes are uppercased, so "cdf" prints as "CDF".
    val currency = (e.currency ?: "USD").uppercase()
    return "$amount $currency"
}

/**
 * The default repository is remembered at this call site, not keyed on the event, so it is reused
 * when the same slot shows a different event.
 */
@Composable
fun FenletixEventArtwork(
    event: FenletixEvent,
    modifier: Modifier = Modifier,
    repository: EventMediaRepository = remember { EventMediaRepository() },
) {
    // Both state values are keyed on event.id. When the slot shows another event, they reset to no
    // image and loading, so the old picture never shows under the new event.
    var imageUrl by remember(event.id) { mutableStateOf<String?>(null) }
    var loading by remember(event.id) { mutableStateOf(true) }
    // Restarts whenever the id changes. loading is cleared whether the lookup succeeds or throws,
    // so a failure, or a null result, ends in the calendar icon instead of an endless spinner.
    LaunchedEffect(event.id) {
        runCatching { repository.primaryImageUrl(event.id) }.onSuccess { imageUrl = it }
        loading = false
    }
    // The clipped gradient sits behind every state, so it fills the frame while the spinner or
    // icon shows, or while the image is still being fetched.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(
                Brush.linearGradient(
                    listOf(
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.42f),
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.16f),
                        MaterialTheme.colorScheme.surfaceVariant,
                    ),
                ),
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Branch order matters: a known URL always wins, the spinner shows only while the lookup
        // is pending, and the icon is the final fallback.
        when {
            imageUrl != null -> AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            loading -> CircularProgressIndicator(
                modifier = Modifier.size(25.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
            else -> Icon(
                imageVector = Icons.Filled.CalendarMonth,
                contentDescription = null,
                modifier = Modifier.size(31.dp),
                tint = Color.White.copy(alpha = 0.78f),
            )
        }
    }
}

/**
 * Draws a small rounded pill with a primary-colored dot and the name in uppercase on one line.
 */
@Composable
private fun InlineCategoryBadge(name: String) {
    Surface(
        shape = CircleShape,
        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.055f),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(5.dp)
                    .background(MaterialTheme.colorScheme.primary, CircleShape),
            )
            Spacer(Modifier.width(5.dp))
            Text(
                text = name.uppercase(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 9.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.7.sp,
                maxLines = 1,
            )
        }
    }
}

/**
 * The whole card is clickable. The category badge and the price are optional, so the card's height
 * changes with them.
 */
@Composable
fun FenletixEditorialLeadCard(
    language: String,
    event: FenletixEvent,
    category: String? = null,
    showPrice: Boolean = false,
    onOpen: (FenletixEvent) -> Unit,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onOpen(event) },
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
        ),
        border = CardDefaults.outlinedCardBorder(),
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // A 16:9 frame across the full card width.
            FenletixEventArtwork(
                event = event,
                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
            )
            if (!category.isNullOrBlank()) InlineCategoryBadge(category)
            Text(
                text = event.title,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Joins date, time and location with " · " after dropping blank parts. If the
            // timestamp fails to parse, only the location remains, with no stray separators.
            Text(
                text = listOf(
                    editorialDate(language, event),
                    editorialTime(language, event),
                    editorialLocation(event),
                ).filter { it.isNotBlank() }.joinToString(" · "),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            if (showPrice) {
                Text(
                    text = editorialPrice(language, event),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * The caller's modifier goes on the outer column, before clickable, so size or padding from the
 * caller also sets the touch area.
 */
@Composable
fun FenletixEditorialGridCard(
    language: String,
    event: FenletixEvent,
    category: String? = null,
    showPrice: Boolean = false,
    modifier: Modifier = Modifier,
    onOpen: (FenletixEvent) -> Unit,
) {
    Column(
        modifier = modifier.clickable { onOpen(event) },
        verticalArrangement = Arrangement.spacedBy(9.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The artwork fills a box slightly taller than wide, and the date chip is drawn on top of
        // it at the bottom-left corner.
        Box(Modifier.fillMaxWidth().aspectRatio(0.92f)) {
            FenletixEventArtwork(event = event, modifier = Modifier.fillMaxSize())
            Surface(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(9.dp),
                shape = RoundedCornerShape(6.dp),
                color = Color.Black.copy(alpha = 0.75f),
            ) {
                Text(
                    text = editorialDate(language, event),
                    modifier = Modifier.padding(horizontal = 9.dp, vertical = 6.dp),
                    color = Color.White,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // Fixed heights keep each row in the same place on every card,
        // whether or not it has a category or a two-line title.
        Box(Modifier.height(24.dp), contentAlignment = Alignment.CenterStart) {
            if (!category.isNullOrBlank()) InlineCategoryBadge(category)
        }
        // Forty dp fits two lines at this size, so a one-line title still takes the same height.
        Text(
            text = event.title,
            modifier = Modifier.height(40.dp),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The location never comes back blank, so this row always has text next to its pin icon.
        Row(
            modifier = Modifier.height(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                Icons.Filled.LocationOn,
                contentDescription = null,
                modifier = Modifier.size(11.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.width(4.dp))
            Text(
                text = editorialLocation(event),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 11.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The price row has its own fixed height, but it appears only when showPrice is true.
        // Cards in the same grid line up only if they share the same showPrice value.
        if (showPrice) {
            Text(
                text = editorialPrice(language, event),
                modifier = Modifier.height(17.dp),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
