/*
 * Shows an event's date as a bold white caption, passing the stored language and event to
 * editorialDate when the instance is called.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.data.FenletixEvent

class EditorialDateLabel(
    private val language: String,
    private val event: FenletixEvent
) {
    /**
     * Operator invoke lets callers write label(), which must run inside composable code.
     */
    @Composable
    operator fun invoke() {
        Text(
            text = editorialDate(language, event),
            modifier = Modifier.padding(horizontal = 11.dp, vertical = 8.dp),
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
