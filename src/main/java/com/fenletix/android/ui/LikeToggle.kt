/*
 * Toggles the like on an event through the social repository and stores the stats that come back.
 * It reports a like or unlike to tracking only when the liked flag actually changed, and it holds
 * likeBusy true while the work runs.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.EventSocialRepository
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixEventSocialStats
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.TrackingRepository

suspend fun toggleLikeAndSync(
    likeBusy: MutableState<Boolean>,
    stats: MutableState<FenletixEventSocialStats?>,
    social: EventSocialRepository,
    event: FenletixEvent,
    tracking: TrackingRepository,
    trackingContext: FenletixInteractionContext
) {
    likeBusy.value = true
    // Captured before the call so it can be compared with the answer; null stats count as not
    // liked.
    val wasLiked = stats.value?.isLiked == true
    // A throwable from toggleLike is caught: stats stay as they were and nothing is tracked.
    runCatching { social.toggleLike(event.id) }.onSuccess {
        stats.value = it
        // Example: if wasLiked is true and the answer has isLiked false, an unlike is tracked; if
        // the answer is still true, nothing is tracked.
        if (it.isLiked != wasLiked) {
            if (it.isLiked) {
                tracking.like(event.id, trackingContext)
            } else {
                tracking.unlike(event.id, trackingContext)
            }
        }
    }
    // Cleared once toggleLike has returned or failed and any tracking call has finished.
    likeBusy.value = false
}
