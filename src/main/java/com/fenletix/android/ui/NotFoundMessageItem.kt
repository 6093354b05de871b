/*
 * Shows a bold line saying the profile was not found, as a lazy list item, with the text chosen by
 * mwText from the language and three fixed strings.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.text.font.FontWeight
import com.fenletix.android.core.mwText

internal class NotFoundMessageItem(private val language: String) : @Composable (LazyItemScope, Composer, Int) -> Unit {
    @Composable override fun invoke(itemScope: LazyItemScope, composer: Composer, i: Int) {
        Text(mwText(language, "Profil introuvable.", "Profile not found.", "Profil ezwami te."), fontWeight = FontWeight.Bold)
    }
}
