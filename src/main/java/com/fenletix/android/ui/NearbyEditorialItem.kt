/*
 * Builds the "near you" rail. It passes a localized title, a subtitle and the nearby events to
 * EditorialRail, and routes each tap through openHomeEvent tagged "nearby" with the index
 * EditorialRail supplies.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixRecommendationResult
import com.fenletix.android.data.TrackingRepository
import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.NearbyEditorialItem(
    language: String,
    nearby: List<FenletixEvent>,
    scope: CoroutineScope,
    tracking: TrackingRepository,
    onOpen: (FenletixEvent, FenletixInteractionContext) -> Unit,
    ranked: MutableState<FenletixRecommendationResult>,
) {
    val titleNearby = mwText(language, "Près de toi", "Near you", "Pene na yo")
    val subtitleNearby = mwText(language, "Des événements dans ta ville ou près de chez toi", "Events in your city or near you", "Ba événement pene na yo")
    // This wraps openHomeEvent so EditorialRail only passes the event and its index. The scope,
    // tracking, callback and ranked state are captured here.
    val openSecondary: (FenletixEvent, Int) -> Unit = { event, index -> openHomeEvent(scope, onOpen, ranked, tracking, event, "nearby", index) }
    EditorialRail(language, titleNearby, subtitleNearby, nearby, openSecondary)
}
