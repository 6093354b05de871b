/*
 * Wraps the arguments of receiverDisposableEffect in an object that is a
 * DisposableEffectScope-to-DisposableEffectResult function, so it can be passed to a
 * DisposableEffect as its effect. It stores the event id, an Android Context and everything that
 * ShareReceiver's constructor takes, and it forwards all of them in a fixed order when Compose
 * runs the effect. lastShareTrackedAt, active, reportOpen and dwellStartedAt are the caller's own
 * state objects, shared by reference.
 */
package com.fenletix.android.ui

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.TrackingRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the values the receiver effect needs, so the call can be passed wherever a
 * DisposableEffect's effect is expected.
 */
class ReceiverRegistrationEffect(
    private val eventId: String,
    private val context: Context,
    private val repository: FenletixRepository,
    private val scope: CoroutineScope,
    private val lastShareTrackedAt: MutableLongState,
    private val tracking: TrackingRepository,
    private val event: FenletixEvent,
    private val trackingContext: FenletixInteractionContext,
    private val active: MutableState<Boolean>,
    private val reportOpen: MutableState<Boolean>,
    private val dwellStartedAt: MutableState<Long>
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        // active and reportOpen have the same type, MutableState<Boolean>, so swapping them here
        // would still compile; keep the order matching receiverDisposableEffect, with the Compose
        // scope last.
        return receiverDisposableEffect(
            eventId,
            context,
            repository,
            scope,
            lastShareTrackedAt,
            tracking,
            event,
            trackingContext,
            active,
            reportOpen,
            dwellStartedAt,
            effectScope
        )
    }
}
