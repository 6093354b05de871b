/*
 * Renders the "all events" section: a bold localized heading, then one editorial lead card per
 * event in the order received. Each tap goes to openHomeEvent tagged "all_events", along with the
 * caller's scope, tracking repository, open callback and ranked state.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixRecommendationResult
import com.fenletix.android.data.TrackingRepository
import kotlinx.coroutines.CoroutineScope

@Composable
fun LazyItemScope.AllEventsItem(
    language: String,
    ordered: List<FenletixEvent>,
    scope: CoroutineScope,
    tracking: TrackingRepository,
    onOpen: (FenletixEvent, FenletixInteractionContext) -> Unit,
    ranked: MutableState<FenletixRecommendationResult>,
) {
    Column(Modifier.padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(15.dp)) {
        Text(mwText(language, "Tous les événements", "All events", "Ba événement nyonso"), fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // The index is the event's position in ordered, starting at 0. An empty list shows only
        // the heading.
        ordered.forEachIndexed { index, event ->
            FenletixEditorialLeadCard(language, event) {
                // it is the value the card hands back when tapped. The index comes from the loop,
                // so the third card reports 2.
                openHomeEvent(scope, onOpen, ranked, tracking, it, "all_events", index)
            }
        }
    }
}
