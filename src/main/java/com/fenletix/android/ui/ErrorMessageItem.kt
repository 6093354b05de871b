/*
 * Shows a fixed error text as a lazy list item, in the theme's error colour so it stands apart
 * from normal content.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer

internal class ErrorMessageItem(private val text: String) : @Composable (LazyItemScope, Composer, Int) -> Unit {
    @Composable override fun invoke(itemScope: LazyItemScope, composer: Composer, i: Int) { Text(text = text, color = MaterialTheme.colorScheme.error) }
}
