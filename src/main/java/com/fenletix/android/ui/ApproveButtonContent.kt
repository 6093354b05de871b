/*
 * Draws the inside of an approve button: a check icon, a 6 dp gap, and a label from mwText built
 * from the language code and three fixed strings.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fenletix.android.core.mwText

/**
 * The RowScope receiver means this can only be called inside a row scope, such as a Button's
 * content lambda.
 */
@Composable
fun RowScope.ApproveButtonContent(language: String) {
    Icon(Icons.Default.Check, null); Spacer(Modifier.width(6.dp)); Text(mwText(language, "Approuver", "Approve", "Ndima"))
}
