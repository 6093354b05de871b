package com.fenletix.android

import android.net.Uri
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * Hot stream of incoming app links. MainActivity.onNewIntent pushes links
 * delivered to the already-running activity through this bus to the
 * composable listener.
 */
object DeepLinkBus {
    /**
     * No replay, so a link emitted while nothing collects is lost; up to 4 wait for a slow
     * collector.
     */
    private val mutable = MutableSharedFlow<Uri>(extraBufferCapacity = 4)
    val links: SharedFlow<Uri> = mutable.asSharedFlow()

    fun emit(uri: Uri?) {
        // A null link is ignored.
        if (uri != null) mutable.tryEmit(uri)
    }
}
