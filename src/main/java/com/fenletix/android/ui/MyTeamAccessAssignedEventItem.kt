package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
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
    @Composable
    internal operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must be below items.size, so items must match the row count given to the lazy
        // list.
        val event = items[index]
        Surface(
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
        ) {
            // This row never calls onScanner itself; it only forwards it.
            AssignedEventCardContent(event, onScanner, language)
        }
    }
}
