/*
 * Shows a searchable list of help questions that loads in the chosen language, and opens a
 * selected question's answer in a bottom sheet. The screen keeps the loaded items, the search
 * text, the selected item and the loading and error flags as Compose state. The load effect fills
 * that state, and the list is recomputed from the items and the query. Each row writes the
 * selected item, which opens the sheet. The list footer and the sheet's button both hand control
 * back through onContactSupport.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixQuickHelpItem
import com.fenletix.android.data.QuickHelpRepository
import kotlin.coroutines.cancellation.CancellationException

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuickHelpScreen(
    language: String,
    onContactSupport: () -> Unit,
) {
    // Remembered so that recompositions reuse one repository rather than building a new one on
    // every pass.
    val repository = remember { QuickHelpRepository() }
    var allItems by remember { mutableStateOf<List<FenletixQuickHelpItem>>(emptyList()) }
    var query by remember { mutableStateOf("") }
    var selected by remember { mutableStateOf<FenletixQuickHelpItem?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf(false) }

    // Keyed on language, so a language change cancels the running load and starts a new one. A
    // CancellationException is rethrown so that cancellation is not recorded as a load error. On
    // failure allItems keeps whatever list it already held.
    LaunchedEffect(language) {
        isLoading = true
        runCatching { repository.items(language) }
            .onSuccess {
                allItems = it
                error = false
            }
            .onFailure { if (it is CancellationException) throw it; error = true }
        // Reached after success or failure. A rethrown cancellation skips it, but the replacing
        // effect sets isLoading to true again anyway.
        isLoading = false
    }

    // Recomputed only when the items or the query change. For example, the query "  PIN " becomes
    // "pin" and keeps any item whose question, answer or category contains it in any letter case.
    // A blank query keeps every item.
    val visibleItems = remember(allItems, query) {
        val needle = query.trim().lowercase()
        if (needle.isBlank()) allItems else allItems.filter {
            it.question.lowercase().contains(needle) ||
                it.answer.lowercase().contains(needle) ||
                it.category.lowercase().contains(needle)
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // The search field is the first list item, so it scrolls away with the content instead of
        // staying pinned.
        item {
            QuickHelpSearchField(language, query) { query = it }
        }
        // Old items stay listed below the progress bar while a new language loads.
        if (isLoading) {
            item { QuickHelpLoadingContent() }
        }
        // The error text and the empty message can both show: a failed first load leaves no items,
        // so both appear.
        if (error) {
            item { QuickHelpErrorContent(language) }
        }
        // The empty message is held back during loading so it does not flash before results
        // arrive.
        if (!isLoading && visibleItems.isEmpty()) {
            item { QuickHelpEmptyContent(language) }
        }
        // Ids serve as stable keys for the lazy list, so each id must be unique within the list.
        items(visibleItems, key = { it.id }) { item ->
            QuickHelpItemContent(item) { selected = item }
        }
        // The contact footer is added in every state, whether loading, failed, empty or filled.
        item {
            QuickHelpContactContent(language, onContactSupport)
        }
    }

    // The sheet holds the item itself, so it stays open even if a query change filters that item
    // out of the list.
    selected?.let { item ->
        ModalBottomSheet(onDismissRequest = { selected = null }) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
                    .padding(bottom = 30.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Icon(
                    Icons.Default.QuestionAnswer,
                    contentDescription = null,
                    modifier = Modifier.size(42.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Text(item.question, fontWeight = FontWeight.Bold, fontSize = 24.sp)
                Text(item.answer)
                HorizontalDivider()
                Row(verticalAlignment = Alignment.Top) {
                    Icon(Icons.Default.VerifiedUser, null, tint = MaterialTheme.colorScheme.primary)
                    Spacer(Modifier.width(9.dp))
                    Text(
                        mwText(
                            language,
                            "Réponse officielle Fenletix. Pour une situation individuelle ou sensible, contactez l’assistance.",
                            "Official Fenletix answer. For an individual or sensitive situation, contact support.",
                            "Eyano officiel ya Fenletix. Mpo na cas individuel to sensible, kende na lisungi.",
                        ),
                        fontSize = 12.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The selection is cleared before the callback, so the sheet is closed by the time
                // support is contacted.
                Button(
                    onClick = {
                        selected = null
                        onContactSupport()
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    // Sharing this label keeps the sheet's button and the list footer worded the
                    // same.
                    QuickHelpContactLabel(language)
                }
            }
        }
    }
}

@Composable
private fun QuickHelpSearchField(language: String, query: String, onQueryChange: (String) -> Unit) {
    // The field is controlled by the caller: it shows query, and each keystroke goes through
    // onQueryChange to update the state that drives the filter.
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = Modifier.fillMaxWidth(),
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        placeholder = { Text(mwText(language, "Rechercher une question", "Search a question", "Luka motuna")) },
        singleLine = true,
    )
}

@Composable
private fun QuickHelpLoadingContent() {
    // No progress value is passed, so the bar runs indeterminately until loading ends.
    LinearProgressIndicator(Modifier.fillMaxWidth())
}

@Composable
private fun QuickHelpErrorContent(language: String) {
    Text(
        mwText(language, "Impossible de charger l’aide.", "Could not load help.", "Lisungi ekoki kofungwama te."),
        color = MaterialTheme.colorScheme.error,
        fontWeight = FontWeight.Bold,
    )
}

@Composable
private fun QuickHelpEmptyContent(language: String) {
    Text(
        mwText(language, "Aucune réponse trouvée.", "No answer found.", "Eyano ezwami te."),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/** One question of the list; tapping it opens its answer. */
@Composable
private fun QuickHelpItemContent(item: FenletixQuickHelpItem, onClick: () -> Unit) {
    // Card's onClick makes the whole card tappable, and the background is a half-transparent
    // surfaceVariant.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.48f)),
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.QuestionAnswer, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(12.dp))
            // The weight lets the text column take all the remaining width, which pushes the
            // chevron to the right edge.
            Column(Modifier.weight(1f)) {
                Text(item.question, fontWeight = FontWeight.SemiBold)
                Text(item.category, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            Icon(Icons.Default.ChevronRight, contentDescription = null)
        }
    }
}

/** Closes the list: for what it does not answer, the way to support. */
@Composable
private fun QuickHelpContactContent(language: String, onContactSupport: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            mwText(language, "Vous ne trouvez pas votre réponse ?", "Can’t find your answer?", "Ozwi eyano na yo te?"),
            fontWeight = FontWeight.Bold,
        )
        // An outlined button here, against the filled button in the sheet, with the same label and
        // the same callback.
        OutlinedButton(onClick = onContactSupport, modifier = Modifier.fillMaxWidth()) {
            QuickHelpContactLabel(language)
        }
    }
}

@Composable
private fun QuickHelpContactLabel(language: String) {
    Text(mwText(language, "Contacter l’assistance", "Contact support", "Benga lisungi"))
}
