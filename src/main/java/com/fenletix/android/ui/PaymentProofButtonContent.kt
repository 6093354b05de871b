/*
 * Draws the inside of a button that opens a payment proof. The single proofLoading flag switches
 * it between a loading look and an idle look.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.fenletix.android.core.mwText

@Composable
fun RowScope.PaymentProofButtonContent(proofLoading: Boolean, language: String) {
    // While proofLoading is true, an 18 dp spinner with a 2 dp stroke stands in for the image
    // icon.
    if (proofLoading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp) else Icon(Icons.Default.Image, null)
    // The same flag picks the label, so the spinner and the loading text always appear together;
    // the gap here is 8 dp rather than 6 dp.
    Spacer(Modifier.width(8.dp)); Text(if (proofLoading) mwText(language, "Chargement…", "Loading…", "Ezali kofungola…") else mwText(language, "Voir la preuve de paiement", "View payment proof", "Mona preuve ya paiement"), fontWeight = FontWeight.SemiBold)
}
