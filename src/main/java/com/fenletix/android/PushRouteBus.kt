package com.fenletix.android

import com.fenletix.android.data.FenletixPushRoute
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Hot stream of notification-to-route events. MainActivity emits routes
 * delivered to it while it is already running.
 */
object PushRouteBus {
    /**
     * No replay, so a route emitted with no collector is lost; up to 8 are buffered.
     */
    private val mutable = MutableSharedFlow<FenletixPushRoute>(extraBufferCapacity = 8)
    val routes: SharedFlow<FenletixPushRoute> = mutable.asSharedFlow()

    fun emit(route: FenletixPushRoute) {
        // The result is ignored, so a route that does not fit is dropped.
        mutable.tryEmit(route)
    }
}
