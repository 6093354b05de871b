package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixEventTicketType

// Lowers the quantity of one ticket type by one, never below zero, and clears the error.
internal class TicketQuantityDecrement(
    val quantitiesState: MutableState<Map<String, Int>>,
    val type: FenletixEventTicketType,
    val quantity: Int,
    val errorState: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        val map = quantitiesState.value.toMutableMap()
        // Uses the captured quantity, not the map's value; a quantity of 0 stays 0.
        map[type.id] = (quantity - 1).coerceAtLeast(0)
        // Assigning a fresh map makes the state register the change.
        quantitiesState.value = map
        errorState.value = null
    }
}
