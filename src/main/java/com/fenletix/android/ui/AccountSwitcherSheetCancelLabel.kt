/*
 * Builds a cancel button's RowScope content: a Text whose string mwText chooses from fr, en and ln
 * variants by language.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.fenletix.android.core.mwText

internal fun accountSwitcherSheetCancelLabel(language: String): @Composable RowScope.() -> Unit = {
    Text(
        text = mwText(
            language = language,
            fr = "Annuler",
            en = "Cancel",
            ln = "Boya",
        ),
    )
}
