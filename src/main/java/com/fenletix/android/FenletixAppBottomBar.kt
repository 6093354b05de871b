/*
 * Draws the app's bottom tab bar: a rounded, elevated surface holding a Material 3 navigation bar.
 * The caller owns the selected tab as a MutableState. The bar reads that state to highlight the
 * current item and make its label bold, and writes it when an item is tapped, so the caller
 * recomposes with the new tab. Labels come from the caller's map, keyed by tab.
 */
package com.fenletix.android

import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun FenletixAppBottomBar(
    selected: MutableState<FenletixTab>,
    labels: Map<FenletixTab, String>,
) {
    // navigationBarsPadding comes before padding, so the 16 dp side and 8 dp vertical margins are
    // added on top of the system navigation bar inset instead of overlapping it.
    Surface(
        modifier = Modifier
            .navigationBarsPadding()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        shape = RoundedCornerShape(34.dp),
        tonalElevation = 3.dp,
        shadowElevation = 10.dp,
    ) {
        // The inner bar uses the surface colour with zero tonal elevation, so the outer Surface
        // alone gives the rounded shape, tint and shadow.
        NavigationBar(containerColor = MaterialTheme.colorScheme.surface, tonalElevation = 0.dp) {
            // One item per FenletixTab entry, in declaration order. A tab missing from labels gets
            // no content description and an empty label.
            FenletixTab.entries.forEach { tab ->
                NavigationBarItem(
                    selected = selected.value == tab,
                    onClick = { selected.value = tab },
                    icon = { Icon(tab.icon, contentDescription = labels[tab]) },
                    label = {
                        Text(
                            labels[tab].orEmpty(),
                            fontWeight = if (selected.value == tab) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    },
                    colors = NavigationBarItemDefaults.colors(
                        indicatorColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.10f),
                    ),
                )
            }
        }
    }
}
