package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixEventTicketType

// Raises the quantity of one ticket type by one while the total stays below 20, and clears the error.
internal class TicketQuantityIncrement(
    val totalQuantity: Int,
    val quantitiesState: MutableState<Map<String, Int>>,
    val type: FenletixEventTicketType,
    val quantity: Int,
    val errorState: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        // totalQuantity counts all types and is captured at creation; at 20 the tap adds nothing
        // but still clears the error.
        if (totalQuantity < 20) {
            val map = quantitiesState.value.toMutableMap()
            map[type.id] = quantity + 1
            quantitiesState.value = map
        }
        errorState.value = null
    }
}
