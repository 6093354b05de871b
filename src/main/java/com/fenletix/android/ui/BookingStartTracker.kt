/*
 * Records a booking start for one event; run passes the event's id and the caller's interaction
 * context to the tracking repository and suspends until that call returns.
 */
package com.fenletix.android.ui

import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.TrackingRepository

internal class BookingStartTracker(
    private val tracking: TrackingRepository,
    private val event: FenletixEvent,
    private val trackingContext: FenletixInteractionContext
) {
    suspend fun run() {
        tracking.bookingStarted(event.id, trackingContext)
    }
}
