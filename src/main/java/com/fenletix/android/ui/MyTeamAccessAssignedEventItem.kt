/*
 * Renders each assigned event as a tinted, rounded card in a lazy list. The list, the scanner
 * callback and the language are fixed when the item is built. The list's item lambda calls invoke
 * with an index, which looks up the event and passes it to the private card content. Only events
 * whose canScanTickets is true get a scanner button, and every button shares the one onScanner
 * callback, so a click does not say which event it came from.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

import com.fenletix.android.data.FenletixAssignedEvent

/** Lazy list row that shows one assigned event inside a rounded card. */
internal class MyTeamAccessAssignedEventItem(
    private val items: List<FenletixAssignedEvent>,
    private val onScanner: () -> Unit,
    private val language: String,
) {
    /**
     * The scope parameter is never read, and index must lie within items or the lookup throws.
     */
    @Composable
    internal operator fun invoke(scope: LazyItemScope, index: Int) {
        val event = items[index]
        Surface(
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
        ) {
            AssignedEventCardContent(event, onScanner, language)
        }
    }
}

/** The event I work on, my role, and the scanner when I may scan its tickets. */
@Composable
private fun AssignedEventCardContent(event: FenletixAssignedEvent, onScanner: () -> Unit, language: String) {
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(event.eventTitle, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        // listOfNotNull drops a null startsAt. Role "Staff" with no scan right and no start shows
        // just "Staff", while a set start adds " · " and its first ten characters.
        Text(
            listOfNotNull(event.role + if (event.canScanTickets) " • Scanner" else "", event.startsAt?.take(10)).joinToString(" · "),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
        if (event.canScanTickets) {
            Button(onClick = onScanner, modifier = Modifier.fillMaxWidth()) {
                // The language and three label texts go to mwText, which returns the label shown.
                Text(mwText(language, "Scanner les billets", "Scan tickets", "Scanner batike"))
            }
        }
    }
}
