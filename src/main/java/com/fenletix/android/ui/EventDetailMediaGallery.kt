/*
 * Shows the photos and videos attached to one event as a horizontal strip of thumbnails, and opens
 * a full-screen viewer when one is tapped. A single launched effect loads the media list from the
 * repository for the current event id and writes it into local state. The header, count and
 * thumbnail row are drawn from that state. Tapping a thumbnail stores it as the selection, and a
 * non-null selection shows the viewer dialog over the strip.
 */
package com.fenletix.android.ui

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil3.compose.AsyncImage
import com.fenletix.android.core.mwText
import com.fenletix.android.data.EventMediaRepository
import com.fenletix.android.data.FenletixEventMedia

@Composable
fun EventDetailMediaGallery(
    language: String,
    eventId: String,
    modifier: Modifier = Modifier,
) {
    // Remembered without a key, so one repository instance is kept across event id changes, while
    // the state below is reset.
    val repository = remember { EventMediaRepository() }
    // Keyed on eventId, so switching events discards the old list, selection and loading flag
    // instead of briefly showing the previous event's media.
    var media by remember(eventId) { mutableStateOf<List<FenletixEventMedia>>(emptyList()) }
    var isLoading by remember(eventId) { mutableStateOf(true) }
    var selected by remember(eventId) { mutableStateOf<FenletixEventMedia?>(null) }

    // Restarts whenever eventId changes, cancelling any load still running for the previous event.
    LaunchedEffect(eventId) {
        // A failed load is swallowed: media keeps its empty list, so the gallery shows no header
        // or thumbnails rather than an error.
        runCatching { repository.media(eventId) }
            .onSuccess { media = it }
        // Cleared after both success and failure, so the progress bar never stays up once the load
        // has finished.
        isLoading = false
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(9.dp),
    ) {
        if (isLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        // With an empty list, whether loaded empty or failed, only the optional progress bar is
        // drawn.
        if (media.isNotEmpty()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
            ) {
                Text(
                    text = mwText(language, "Photos et vidéos", "Photos and videos", "Ba photos mpe vidéos"),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                // The weighted spacer takes all leftover width, pushing the count to the far end
                // of the row.
                Spacer(Modifier.weight(1f))
                Text(
                    text = media.size.toString(),
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            LazyRow(
                contentPadding = PaddingValues(end = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Item ids act as lazy list keys, so they must be unique within the list, and each
                // thumbnail keeps its state when the list changes.
                items(media, key = { it.id }) { item ->
                    Box(
                        modifier = Modifier
                            .size(width = 174.dp, height = 112.dp)
                            .clip(RoundedCornerShape(18.dp))
                            .background(MaterialTheme.colorScheme.surfaceVariant)
                            .clickable { selected = item },
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The thumbnail URL comes from the item's storage path through the
                        // repository; the image is cropped to fill the fixed 174 by 112 tile.
                        AsyncImage(
                            model = repository.publicUrl(item.storagePath),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.fillMaxSize(),
                        )
                        // The comparison ignores case, so "Video" and "VIDEO" also get the play
                        // overlay; any other type is drawn as a plain image.
                        if (item.mediaType.equals("video", ignoreCase = true)) {
                            Surface(
                                modifier = Modifier.align(Alignment.Center).size(44.dp),
                                shape = CircleShape,
                                color = Color.Black.copy(alpha = 0.58f),
                            ) { Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = Color.White) }
                        }
                    }
                }
            }
        }
    }

    // The viewer gets the whole list plus the tapped id rather than the item alone, full screen
    // over the sheet. Dismissing clears the selection, which removes the viewer from composition.
    selected?.let { current ->
        Dialog(onDismissRequest = { selected = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            // Passing the current media state means the viewer works on the list already loaded,
            // with no second fetch.
            EventMediaViewer(
                language = language,
                media = media,
                initialMediaId = current.id,
                repository = repository,
                onClose = { selected = null },
            )
        }
    }
}
