/*
 * Lets the user edit a start date-time and, behind a switch, an optional end date-time, writing
 * each change straight into the caller's state holders. The end input is composed only while
 * endEnabledState is true. Turning the switch off hides the input but keeps endState's last value,
 * so callers must check the flag before using the end. Both inputs parse and show text with the
 * same inputFormatter.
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.fenletix.android.core.mwText
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@Composable
internal fun LazyItemScope.DateAndTimeSection(
    language: String,
    inputFormatter: DateTimeFormatter,
    startState: MutableState<LocalDateTime>,
    endEnabledState: MutableState<Boolean>,
    endState: MutableState<LocalDateTime>,
) {
    SectionTitle(mwText(language, "Date et heure", "Date and time", "Mokolo mpe ngonga"))
    // Assigning through the delegate writes startState.value, so the caller sees the new value and
    // this section recomposes.
    var start by startState
    DateTimeInput(start, { start = it }, inputFormatter, mwText(language, "Début", "Starts", "Ebandeli"))
    var endEnabled by endEnabledState
    // SpaceBetween pushes the label to the left edge and the switch to the right.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(mwText(language, "Ajouter une date de fin", "Add an end date", "Bakisa mokolo ya suka"))
        Switch(checked = endEnabled, onCheckedChange = { endEnabled = it })
    }
    if (endEnabled) {
        var end by endState
        DateTimeInput(end, { end = it }, inputFormatter, mwText(language, "Fin", "Ends", "Suka"))
    }
}
