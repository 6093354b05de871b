/*
 * Wraps the arguments of lifecycleDisposableEffect in an object that is itself a function from
 * DisposableEffectScope to DisposableEffectResult, so it can be handed straight to a
 * DisposableEffect as its effect. Each invoke forwards every stored value, plus the scope Compose
 * supplies, in a fixed order. The MutableState fields are the caller's own state objects, so any
 * write the effect makes to them is seen by the caller.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleOwner
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.TrackingRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Holds the values the lifecycle effect needs, so the call can be passed wherever a
 * DisposableEffect's effect is expected.
 */
class LifecycleObserverEffect(
    private val owner: LifecycleOwner,
    private val active: MutableState<Boolean>,
    private val repository: FenletixRepository,
    private val reportOpen: MutableState<Boolean>,
    private val dwellStartedAt: MutableState<Long>,
    private val scope: CoroutineScope,
    private val tracking: TrackingRepository,
    private val event: FenletixEvent,
    private val trackingContext: FenletixInteractionContext
) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(effectScope: DisposableEffectScope): DisposableEffectResult {
        // active and reportOpen are both MutableState<Boolean>, so swapping them here would still
        // compile; keep this order in step with the parameter list of lifecycleDisposableEffect.
        return lifecycleDisposableEffect(
            owner,
            active,
            repository,
            reportOpen,
            dwellStartedAt,
            scope,
            tracking,
            event,
            trackingContext,
            effectScope
        )
    }
}
