/*
 * Builds the home screen's personalised rail as a lazy list item. The title includes `name` when
 * known, and the events come from the `primary` list as passed in. Clicks go to `openHomeEvent`
 * together with the scope, tracking repository, caller callback and the shared `ranked`
 * recommendation state.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixRecommendationResult
import com.fenletix.android.data.TrackingRepository
import kotlinx.coroutines.CoroutineScope

/**
 * "For you" rail of the home screen; opening an event is reported with the "for_you" source.
 */
internal class EditorialHomeRailItem(
    private val language: String,
    private val name: String?,
    private val primary: List<FenletixEvent>,
    private val scope: CoroutineScope,
    private val tracking: TrackingRepository,
    private val onOpen: (FenletixEvent, FenletixInteractionContext) -> Unit,
    private val ranked: MutableState<FenletixRecommendationResult?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Positional arguments to `EditorialRail`, in order: language, title, subtitle, events,
        // then the click callback.
        EditorialRail(
            language,
            if (name != null) {
                mwText(language, "Pour toi, $name", "For you, $name", "Mpo na yo, $name")
            } else {
                mwText(language, "Pour toi", "For you", "Mpo na yo")
            },
            mwText(
                language,
                "Des événements choisis selon tes intérêts",
                "Events selected around your interests",
                "Ba événement pona yo",
            ),
            primary,
            remember(scope, tracking, onOpen) {
                { event: FenletixEvent, index: Int ->
                    openHomeEvent(scope, onOpen, ranked, tracking, event, "for_you", index)
                }
            },
        )
    }
}
