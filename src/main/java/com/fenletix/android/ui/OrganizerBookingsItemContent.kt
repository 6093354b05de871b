/*
 * Renders one row of an organizer's bookings list as a tappable, tinted, rounded surface that
 * wraps a card for a booking and its event. The class holds the list, a shared selection state and
 * a language. Invoking it with an index looks up that pair, and a tap writes the pair into the
 * shared state, which the card also receives.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixEvent

internal class OrganizerBookingsItemContent(
    private val items: List<Pair<FenletixBooking, FenletixEvent>>,
    private val selected: MutableState<Pair<FenletixBooking, FenletixEvent>?>,
    private val language: String,
) {
    @Composable
    operator fun invoke(index: Int) {
        // The index must lie within the list's bounds, or List.get throws
        // IndexOutOfBoundsException.
        val item = items[index]
        val (booking, event) = item
        Surface(
            modifier = Modifier.clickable { selected.value = item },
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
        ) {
            OrganizerBookingsCard(
                language = language,
                booking = booking,
                event = event,
                item = item,
                selected = selected,
            )
        }
    }
}
