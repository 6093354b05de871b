/*
 * Lays out one row of editorial grid cards for a lazy list. The cards sit side by side with 13dp
 * gaps and are aligned to the top. A tap on any card passes its event to onEvent.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.data.FenletixEvent

internal class EditorialRowItem(private val row: List<FenletixEvent>, private val language: String, private val onEvent: (FenletixEvent) -> Unit) : @Composable (LazyItemScope, Composer, Int) -> Unit {
    @Composable override fun invoke(itemScope: LazyItemScope, composer: Composer, i: Int) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(13.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each card gets weight 1f, so the cards in the row split the width evenly. For
            // example, two cards each take half of the width left after the 13dp gap.
            row.forEach { event ->
                FenletixEditorialGridCard(language, event, modifier = Modifier.weight(1f)) { onEvent(it) }
            }
            // A lone card keeps half the row width.
            if (row.size == 1) {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}
