/*
 * Shows one muted, horizontally padded line saying no events are published yet, with mwText
 * choosing among three wordings by language.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText

@Composable
fun LazyItemScope.NoEventsItem(language: String) { Text(mwText(language, "Aucun événement publié pour le moment.", "No published events yet.", "Evenement moko te ebimisami naino."), modifier = Modifier.padding(horizontal = 20.dp), color = MaterialTheme.colorScheme.onSurfaceVariant) }
