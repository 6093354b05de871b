/*
 * Draws the attendance-limit section of a lazy list: a title, a row with a switch that turns the
 * limit on or off, and a numeric field that shows only while the limit is on. Both values live in
 * MutableState objects owned by the caller. Reading them here makes the item recompose when they
 * change, and every edit writes straight back to the caller's state.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import com.fenletix.android.core.mwText

/**
 * Implements the composable LazyItemScope lambda type, so an instance can be passed wherever item
 * content is expected; itemScope itself is not used.
 */
internal class CreateEventLimitItem(
    private val language: String,
    private val capacityEnabledState: MutableState<Boolean>,
    private val capacityState: MutableState<String>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
            // Delegated reads subscribe this composition to both states, so flipping the switch
            // recomposes the item and shows or hides the field.
            val capacityEnabled: Boolean by capacityEnabledState
            val capacity: String by capacityState
            SectionTitle(mwText(language, "Capacité", "Capacity", "Motángo ya bato"))

            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(mwText(language, "Limiter le nombre de places", "Limit attendance", "Tya ndelo ya bato"))
                Switch(
                    checked = capacityEnabled,
                    onCheckedChange = { capacityEnabledState.value = it }
                )
            }

            // Turning the limit off only hides the field; capacityState keeps its last text, so
            // the old number reappears when the switch is turned back on.
            if (capacityEnabled) {
                // Only digits are kept in the capacity input
                Field(
                    capacity,
                    { value ->
                        capacityState.value = value.filter { it.isDigit() }
                    },
                    mwText(language, "Nombre de places", "Number of places", "Motángo ya bisika"),
                    keyboardType = KeyboardType.Number
                )
            }
    }
}
