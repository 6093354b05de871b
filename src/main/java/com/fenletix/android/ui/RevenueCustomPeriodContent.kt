/*
 * Builds the body of the custom-period card: a bold heading, a row of two equal-width buttons that
 * show the start and end days, and a small note saying both dates are included. Tapping a button
 * only writes "from" or "to" into pickerState. The dates live in the two long states, and the
 * button labels read them, so the labels redraw when those states change.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.text.font.FontWeight

import com.fenletix.android.core.mwText

/**
 * Returns a ColumnScope lambda instead of drawing directly, so a caller can pass it in as card
 * content. Every string goes through mwText with the language and its three translations.
 */
internal fun RevenueCustomPeriodContent(
    language: String,
    pickerState: MutableState<String?>,
    fromMillisState: MutableLongState,
    toMillisState: MutableLongState,
): @Composable ColumnScope.() -> Unit = {
    Text(
        text =
            mwText(
                language,
                fr = "Période personnalisée",
                en = "Custom period",
                ln = "Eleko oyo oponi",
            ),
        fontWeight = FontWeight.Bold,
    )
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Both buttons have weight 1f, so after the 10 dp gap they split the row width evenly.
        OutlinedButton(
            onClick = { pickerState.value = "from" },
            modifier = Modifier.weight(1f),
        ) {
            // The label reads fromMillisState inside its own composable, so a new start value
            // redraws the label.
            FromDateButtonLabel(language, fromMillisState)
        }
        OutlinedButton(
            onClick = { pickerState.value = "to" },
            modifier = Modifier.weight(1f),
        ) {
            ToDateButtonLabel(language, toMillisState)
        }
    }
    Text(
        text =
            mwText(
                language,
                fr = "Les deux dates sont incluses.",
                en = "Both dates are included.",
                ln = "Mikolo nyonso mibale ekotangama.",
            ),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 12.sp,
    )
}

/**
 * All three variants format the same longValue with isoDay, so every translation shows the same
 * day.
 */
@Composable
private fun FromDateButtonLabel(language: String, fromMillisState: MutableLongState) =
    Text(mwText(language, "Du ${fromMillisState.longValue.isoDay()}", "From ${fromMillisState.longValue.isoDay()}", "Banda ${fromMillisState.longValue.isoDay()}"))

@Composable
private fun ToDateButtonLabel(language: String, toMillisState: MutableLongState) =
    Text(mwText(language, "Au ${toMillisState.longValue.isoDay()}", "To ${toMillisState.longValue.isoDay()}", "Tii ${toMillisState.longValue.isoDay()}"))
