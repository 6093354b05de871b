/*
 * Renders one row of the support case list as a full-width surface with 18 dp rounded corners and
 * a partly transparent surface-variant tint. It shows the case summary in the chosen language and
 * passes the case and the shared selection state to a click handler.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.data.FenletixSupportCase

internal class SupportCaseItemContent(
    private val items: List<FenletixSupportCase>,
    private val selected: MutableState<FenletixSupportCase?>,
    private val language: String,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // Throws if index is outside items, so the lazy list's item count must match this list.
        val supportCase = items[index]
        val modifier = Modifier.fillMaxWidth()
        // Keyed on the case, so the click handler is rebuilt only when this row starts showing a
        // different case.
        val onClick = remember(supportCase) { SelectSupportCase(supportCase, selected) }
        val shape = RoundedCornerShape(18.dp)
        val surfaceVariant = MaterialTheme.colorScheme.surfaceVariant
        val color = surfaceVariant.copy(alpha = 0.48f)
        Surface(
            modifier = modifier.clickable(onClick = onClick),
            shape = shape,
            color = color,
        ) {
            SupportCaseSummary(supportCase, language)
        }
    }
}
