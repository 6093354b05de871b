/*
 * Renders one chat message as a row in a lazy list. User messages are aligned to the end on the
 * primary color, and all other roles are aligned to the start on surfaceVariant. Assistant replies
 * also get thumbs-up and thumbs-down feedback buttons. When the reply's shouldEscalate flag is
 * set, it also gets a button to hand the conversation to human support. The shared conversationId,
 * escalating and error states are passed into the click actions, which are also given the
 * repository and coroutine scope.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.AssistantRepository
import com.fenletix.android.data.FenletixAIChatMessage
import kotlinx.coroutines.CoroutineScope

/**
 * One instance serves every row. The list, repository, callbacks and state holders are fixed at
 * construction, so each row reads the same shared states.
 */
internal class AssistantItemContent(
    private val items: List<FenletixAIChatMessage>,
    private val coroutineScope: CoroutineScope,
    private val repository: AssistantRepository,
    private val onHumanSupport: () -> Unit,
    private val language: String,
    private val conversationId: MutableState<String?>,
    private val escalating: MutableState<Boolean>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // items[index] throws if index is outside 0 until items.size, so the lazy list's item
        // count must match this list.
        val m = items[index]
        // Only the exact role "user" goes to the end. "assistant" and any unrecognised role fall
        // to the start.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (m.role == "user") Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Column(
                horizontalAlignment = if (m.role == "user") Alignment.End else Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                Surface(
                    shape = RoundedCornerShape(18.dp),
                    color = if (m.role == "user") MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant,
                    content = { AssistantMessageText(m).Content() },
                )
                // A role that is neither "user" nor "assistant" is start-aligned but gets no
                // buttons.
                if (m.role == "assistant") {
                    // Action buttons shown under every assistant reply
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {
                        TextButton(
                            onClick = ThumbsUpFeedbackAction(coroutineScope, conversationId, repository, m),
                            content = { ThumbsUpLabel(language) },
                        )
                        TextButton(
                            onClick = ThumbsDownFeedbackAction(coroutineScope, conversationId, repository, m),
                            content = { ThumbsDownLabel(language) },
                        )
                    }
                    // While escalating.value is true the button is disabled. Because the value is
                    // read during composition, the button recomposes when that state changes.
                    if (m.shouldEscalate) {
                        OutlinedButton(
                            onClick = EscalateToHumanAction(
                                scope = coroutineScope,
                                conversationId = conversationId,
                                escalating = escalating,
                                error = error,
                                repository = repository,
                                onHumanSupport = onHumanSupport,
                                language = language,
                            ),
                            enabled = !escalating.value,
                            content = { with(HumanSupportLabel(language)) { Content() } },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Icon-only label. Its text exists only as the contentDescription for accessibility, produced by
 * mwText from the language and three translated strings.
 */
@Composable
private fun ThumbsUpLabel(language: String) {
    Icon(Icons.Default.ThumbUp, contentDescription = mwText(language, "Réponse utile", "Helpful answer", "Eyano esalisi"))
}

@Composable
private fun ThumbsDownLabel(language: String) {
    Icon(Icons.Default.ThumbDown, contentDescription = mwText(language, "Réponse pas utile", "Unhelpful answer", "Eyano esalisi te"))
}
