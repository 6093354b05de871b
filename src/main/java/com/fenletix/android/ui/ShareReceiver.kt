/*
 * Handles the broadcast sent after a choice in the Android share chooser. When the user is signed
 * in and no share was tracked in the last two seconds, it records a completed share for the event.
 * It then restarts dwell timing through startDwell. The throttle timestamp lives in a
 * MutableLongState that is passed in, and the tracking call runs in the given coroutine scope
 * rather than inside onReceive.
 */
package com.fenletix.android.ui

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.TrackingRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ShareReceiver(
    private val repository: FenletixRepository,
    private val scope: CoroutineScope,
    private val lastShareTrackedAt: MutableLongState,
    private val tracking: TrackingRepository,
    private val event: FenletixEvent,
    private val trackingContext: FenletixInteractionContext,
    private val active: MutableState<Boolean>,
    private val reportOpen: MutableState<Boolean>,
    private val dwellStartedAt: MutableState<Long>
) : BroadcastReceiver() {
    override fun onReceive(receiverContext: Context, intent: Intent?) {
        val now = System.currentTimeMillis()
        // Repeated chooser callbacks within two seconds are tracked only once.
        if (repository.isAuthenticated() && now - lastShareTrackedAt.longValue >= 2_000) {
            // Set before launching, so a callback that arrives while tracking is still running is
            // already throttled. Example: after a share tracked at 10_000, a callback at 11_500 is
            // skipped because the gap is 1_500, and one at 12_000 is tracked.
            lastShareTrackedAt.longValue = now
            // Null when the intent or the extra is missing; share_target_package is then left out
            // of the metadata.
            val target = intent?.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)

            scope.launch {
                // Later maps win in the merge, so these keys override any entries of the same name
                // in trackingContext.metadata.
                tracking.share(
                    event.id,
                    trackingContext.copy(
                        metadata = trackingContext.metadata + mapOf(
                            "share_completed" to "true",
                            "share_activity" to "android_chooser_selection"
                        ) + target?.packageName?.let { mapOf("share_target_package" to it) }.orEmpty()
                    )
                )
            }
        }
        // Runs on every broadcast, whether or not a share was tracked or the user is signed in.
        startDwell(repository, active, reportOpen, dwellStartedAt)
    }
}
