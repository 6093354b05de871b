/*
 * Renders the amount part of an organizer's booking details: an expected-amount row, a status row,
 * then the event's payment instructions if any. Row labels go through mwText with the given
 * language, and both rows share the DetailRow layout.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixEvent

@Composable
internal fun OrganizerBookingAmountSection(
    language: String,
    booking: FenletixBooking,
    event: FenletixEvent,
) {
    DetailRow(
        mwText(language, "Montant attendu", "Expected amount", "Mbongo oyo esengeli"),
        booking.amountExpected?.let { "$it ${booking.currency ?: event.currency.orEmpty()}" } ?: "—",
    )
    DetailRow(mwText(language, "Statut", "Status", "Statut"), booking.status)
    // Null or blank instructions emit no Text at all.
    event.paymentInstructions?.takeIf { it.isNotBlank() }?.let {
        Text(it, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun DetailRow(label: String, value: String) {
    // SpaceBetween pins the label left and the value right across the full width.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(value, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
