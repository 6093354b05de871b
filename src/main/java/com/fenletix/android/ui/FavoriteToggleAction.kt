/*
 * Flips an event's favorite flag through the repository and updates the shared UI state and
 * tracking only after that call succeeds; favoriteBusy is true while the call is pending.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.TrackingRepository

internal class FavoriteToggleAction(
    private val favoriteBusy: MutableState<Boolean>,
    private val favorite: MutableState<Boolean>,
    private val repository: FenletixRepository,
    private val event: FenletixEvent,
    private val tracking: TrackingRepository,
    private val trackingContext: FenletixInteractionContext
) {
    suspend fun run() {
        favoriteBusy.value = true
        // The target is fixed before the call: with favorite false, setFavorite(id, true) is sent,
        // and on success favorite becomes true and tracking.favorite fires.
        val desiredFavoriteState = !favorite.value
        runCatching {
            repository.setFavorite(event.id, desiredFavoriteState)
        }.onSuccess {
            // Local state and tracking only change once the repository accepted the update.
            favorite.value = desiredFavoriteState
            if (desiredFavoriteState) {
                tracking.favorite(event.id, trackingContext)
            } else {
                tracking.unfavorite(event.id, trackingContext)
            }
        }
        // Also reached when the update fails, because runCatching holds the exception.
        favoriteBusy.value = false
    }
}
