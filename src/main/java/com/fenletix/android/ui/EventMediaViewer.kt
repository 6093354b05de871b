/*
 * Shows a list of event media full-screen, one item per horizontal page, with a page counter, a
 * close button and swipe-down-to-dismiss. Items are sorted once, then each page shows an image
 * through an async loader or a video through its own ExoPlayer. The `dragY` state is shared by
 * three parts: the gesture handler writes it, and both the background dimming and the pager's
 * offset and scale read it. A video plays only while its page is the current page.
 */
package com.fenletix.android.ui

import android.widget.FrameLayout
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.ImageNotSupported
import androidx.compose.material.icons.filled.VideoFile
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import coil3.compose.SubcomposeAsyncImage
import com.fenletix.android.core.mwText
import com.fenletix.android.data.EventMediaRepository
import com.fenletix.android.data.FenletixEventMedia
import kotlin.math.max

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun EventMediaViewer(
    language: String,
    media: List<FenletixEventMedia>,
    initialMediaId: String,
    repository: EventMediaRepository,
    onClose: () -> Unit
) {
    // Keyed on `media`, so the list is re-sorted only when a different list is passed in. Items
    // with equal `sortOrder` are ordered by `createdAt`.
    val orderedMedia = remember(media) {
        media.sortedWith(compareBy<FenletixEventMedia> { it.sortOrder }.thenBy { it.createdAt })
    }
    // `indexOfFirst` returns -1 when the id is missing, and an empty list also gives -1. Both
    // become 0, so the viewer opens on the first item.
    val initialPage = orderedMedia.indexOfFirst { it.id == initialMediaId }.coerceAtLeast(0)
    // `pageCount` is a lambda, so the pager reads the current size of `orderedMedia` each time it
    // needs it.
    val pagerState = rememberPagerState(initialPage = initialPage, pageCount = { orderedMedia.size })
    // Downward drag offset in pixels. The drag handler clamps it so it never goes below 0.
    var dragY by remember { mutableFloatStateOf(0f) }
    // For example, `dragY` 175 gives 0.5 and a background alpha of 1 - 0.375 = 0.625. From 350
    // upward the fraction stays at 1, so the alpha stays at 0.25.
    val dragFraction = (dragY / 350f).coerceIn(0f, 1f)

    // An upward drag starting from rest is ignored. Upward movement only shrinks an offset already
    // built up by dragging down, and `max` stops it at 0. The handler reads `dragY` through state,
    // so keying it on `Unit` still sees the current value.
    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 1f - dragFraction * 0.75f))
            .pointerInput(Unit) {
                // Swipe down to dismiss: closes past 140px, otherwise snaps back
                detectVerticalDragGestures(
                    onDragEnd = {
                        if (dragY > 140f) onClose() else dragY = 0f
                    },
                    onDragCancel = { dragY = 0f },
                    onVerticalDrag = { _, amount ->
                        if (amount > 0f || dragY > 0f) dragY = max(0f, dragY + amount)
                    }
                )
            }
    ) {
        // With no media, the pager is never created and only the "no media" placeholder is shown.
        if (orderedMedia.isEmpty()) {
            MediaUnavailable(language = language, isVideo = false, noMedia = true)
        } else {
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxSize()
                    .graphicsLayer {
                        translationY = dragY
                        // For example, `dragY` 250 gives 0.5 × 0.12 = 0.06, so the scale is 0.94.
                        // From 500 upward the scale stays at 0.88.
                        val scale = 1f - (dragY / 500f).coerceIn(0f, 1f) * 0.12f
                        scaleX = max(0.88f, scale)
                        scaleY = max(0.88f, scale)
                    }
            ) { page ->
                val item = orderedMedia[page]
                // The comparison ignores case. Any type other than "image", including an unknown
                // one, is shown as a video.
                if (item.mediaType.equals("image", ignoreCase = true)) {
                    EventImagePage(language = language, url = repository.publicUrl(item.storagePath))
                } else {
                    // The pager can compose neighbouring pages as well. `selected` is true only
                    // for the current page, so those other videos stay paused.
                    EventVideoPage(
                        url = repository.publicUrl(item.storagePath),
                        selected = pagerState.currentPage == page
                    )
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.TopCenter)
                .statusBarsPadding()
                .padding(horizontal = 18.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The counter is 1-based, so page index 2 of 5 reads "3 / 5".
            Surface(shape = RoundedCornerShape(22.dp), color = Color.Black.copy(alpha = 0.50f)) {
                Text(
                    text = if (orderedMedia.isEmpty()) "0 / 0" else "${pagerState.currentPage + 1} / ${orderedMedia.size}",
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
                    color = Color.White
                )
            }
            // The weighted spacer takes all the free width, which pushes the close button to the
            // right edge.
            Spacer(Modifier.weight(1f))
            IconButton(
                onClick = onClose,
                modifier = Modifier.background(Color.Black.copy(alpha = 0.50f), CircleShape)
            ) {
                Icon(
                    imageVector = Icons.Default.Close,
                    contentDescription = mwText(language, "Fermer", "Close", "Kanga"),
                    tint = Color.White
                )
            }
        }
    }
}

@Composable
private fun EventImagePage(language: String, url: String) {
    // While loading, a spinner with no text is shown. If loading fails, the image placeholder is
    // shown. `Fit` keeps the whole image visible, with black bands where the aspect ratios differ.
    SubcomposeAsyncImage(
        model = url,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        loading = { LoadingOverlay(message = null) },
        error = { MediaUnavailable(language = language, isVideo = false) },
        contentScale = ContentScale.Fit
    )
}

@Composable
private fun EventVideoPage(url: String, selected: Boolean) {
    val context = LocalContext.current
    // A new player is built only when `url` changes. It is prepared at once, so buffering starts
    // before the page becomes current.
    val player = remember(url) {
        ExoPlayer.Builder(context)
            .build().also { exoPlayer ->
                exoPlayer.setMediaItem(MediaItem.fromUri(url))
                exoPlayer.prepare()
            }
    }
    // Runs again each time `selected` changes, so swiping away pauses the video and swiping back
    // resumes it.
    LaunchedEffect(selected) {
        if (selected) player.play() else player.pause()
    }
    // Releases the player when the page leaves composition or the player is replaced. This ties
    // each player's native resources to its page.
    DisposableEffect(player) {
        onDispose { player.release() }
    }
    AndroidView(
        factory = { viewContext ->
            PlayerView(viewContext).apply {
                // `factory` runs once per `AndroidView` instance, and that is when the view is
                // bound to this player.
                this.player = player
                // Shows the built-in playback controls on the video.
                useController = true
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
            }
        },
        modifier = Modifier.fillMaxSize()
    )
}

@Composable
private fun MediaUnavailable(language: String, isVideo: Boolean, noMedia: Boolean = false) {
    // Full black placeholder. `isVideo` chooses the icon, and `noMedia` chooses between the "no
    // media" and "unavailable" messages.
    Column(
        modifier = Modifier.fillMaxSize().background(Color.Black),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Icon(
            imageVector = if (isVideo) Icons.Default.VideoFile else Icons.Default.ImageNotSupported,
            contentDescription = null,
            modifier = Modifier.size(46.dp),
            tint = Color.White.copy(alpha = 0.72f)
        )
        Spacer(Modifier.height(14.dp))
        Text(
            text = if (noMedia) {
                mwText(language, "Aucun média", "No media", "Média ezali te")
            } else {
                mwText(language, "Média indisponible", "Media unavailable", "Média ezali disponible te")
            },
            color = Color.White.copy(alpha = 0.75f)
        )
    }
}

/** A spinner over the page while its media loads, with a line of text under it when given. */
@Composable
private fun LoadingOverlay(message: String?) {
    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // White, so the spinner stays visible against the black background.
        CircularProgressIndicator(color = Color.White)
        // The spacer and text are added only when `message` is not null. With null, only the
        // spinner is drawn.
        message?.let {
            Spacer(Modifier.height(14.dp))
            Text(text = it, color = Color.White.copy(alpha = 0.75f))
        }
    }
}
