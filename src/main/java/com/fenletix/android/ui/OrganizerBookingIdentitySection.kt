/*
 * Lists a booking's raw identifiers: the booking id in semi-bold, then the event id and attendee
 * id in smaller muted text. These prefixes are fixed English strings and, unlike the amount
 * section, take no language parameter.
 */
package com.fenletix.android.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixEvent

@Composable
internal fun OrganizerBookingIdentitySection(
    booking: FenletixBooking,
    event: FenletixEvent,
) {
    Text(booking.id, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    Text("Event: ${event.id}", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    Text("Attendee: ${booking.attendeeId}", fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
}
