/*
 * Shows a full-width outlined button with an add icon that appends one new empty ticket draft to
 * the shared tickets list state. Its label passes French, English and Lingala text to mwText along
 * with language.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fenletix.android.core.mwText

@Composable
internal fun LazyItemScope.TicketAddItemContent(
    tickets: MutableState<List<TicketDraftUi>>,
    free: MutableState<Boolean>,
    language: String,
) {
    // Assigns a new list instead of changing the old one, so the state receives a new value. A
    // draft added while free is true gets price "0"; otherwise its price is empty.
    OutlinedButton(
        onClick = {
            tickets.value =
                tickets.value + TicketDraftUi(name = "", price = if (free.value) "0" else "")
        },
        modifier = Modifier
            .fillMaxWidth(),
    ) {
        Icon(Icons.Default.Add, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text(
            mwText(
                language,
                "Ajouter un type de billet",
                "Add ticket type",
                "Bakisa lolenge ya tike",
            ),
        )
    }
}
