/*
 * Shows the current number of events as a small padded label in the surface-variant text colour.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.data.FenletixEvent

/**
 * The state is shared with the caller, who replaces the list when the events change.
 */
internal class PublicProfileEventCountText(
    private val events: MutableState<List<FenletixEvent>>,
) {
    @Composable
    operator fun invoke() {
        // Reading events.value here makes this text recompose whenever the list is replaced, and
        // an empty list shows "0".
        Text(
            text = events.value.size.toString(),
            modifier = Modifier.padding(
                horizontal = 11.dp,
                vertical = 7.dp,
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
