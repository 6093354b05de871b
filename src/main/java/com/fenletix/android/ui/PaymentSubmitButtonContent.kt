/*
 * Fills a submit button's row with a small progress spinner while submitting, or else with a bold
 * localized label followed by an upload icon.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Upload
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText

@Composable
internal fun RowScope.PaymentSubmitButtonContent(language: String, submitting: MutableState<Boolean>) {
    // Reading submitting.value here makes this content recompose whenever the caller flips the
    // flag.
    if (submitting.value) {
        CircularProgressIndicator(Modifier.size(20.dp))
    } else {
        Text(mwText(language, "Soumettre", "Submit", "Tinda"), fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(8.dp))
        // The null content description makes accessibility services skip the icon and announce
        // only the label.
        Icon(Icons.Default.Upload, null)
    }
}
