/*
 * Shows the support assistant chat in Compose. The conversation id, message list, input text and
 * the loading, sending, escalating and error flags live in remembered state and are handed to
 * helpers outside the composable. A launched effect calls reload once, which fills the id and
 * messages from the repository or sets the localized error from friendlyError. The list is built
 * by AssistantScreenListContent from the same state. The Send button passes that state to
 * sendAssistantMessage on the screen's coroutine scope.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.AssistantRepository
import com.fenletix.android.data.FenletixAIChatMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The support assistant: the user's last conversation, a question field, and under each answer
 * the feedback buttons and, when the assistant asks for it, the hand-over to a person, which opens
 * a support case and then calls onHumanSupport.
 */
@Composable
fun AssistantScreen(language: String, onHumanSupport: () -> Unit) {
    // remember keeps one repository and each state holder across recompositions, and they are
    // dropped when the screen leaves composition.
    val repository = remember { AssistantRepository() }
    val scope = rememberCoroutineScope()
    val conversationId = remember { mutableStateOf<String?>(null) }
    val messages = remember { mutableStateOf<List<FenletixAIChatMessage>>(emptyList()) }
    val input = remember { mutableStateOf("") }
    // loading starts true so the progress bar shows before reload's first result arrives.
    val loading = remember { mutableStateOf(true) }
    val sending = remember { mutableStateOf(false) }
    val escalating = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, the load starts once when the screen enters composition and is cancelled if
    // it leaves.
    LaunchedEffect(Unit) { reload(loading, error, repository, conversationId, messages, language) }
    // imePadding lifts the input row above the soft keyboard, and the column takes 92% of the
    // height offered.
    Column(Modifier.fillMaxWidth().fillMaxHeight(.92f).padding(20.dp).imePadding()) {
        Text(mwText(language, "Assistant Fenletix", "Fenletix assistant", "Mosungi Fenletix"), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(
            mwText(language, "Posez votre question, une personne prend le relais si besoin.", "Ask your question; a person takes over if needed.", "Tuna motuna na yo; moto akozwa yango soki esengeli."),
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(12.dp))
        // The bar shows while either the initial load or a send is running.
        if (loading.value || sending.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        // weight(1f) gives the list whatever height the title and input row leave.
        LazyColumn(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = AssistantScreenListContent(conversationId, scope, repository, onHumanSupport, language, escalating, error, messages),
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                input.value,
                { input.value = it },
                Modifier.weight(1f),
                placeholder = { Text(mwText(language, "Votre question…", "Your question…", "Motuna na yo…")) },
            )
            // A blank question is never sent.
            IconButton(
                onClick = { scope.launch { sendAssistantMessage(sending, error, input, repository, input.value, language, conversationId, loading, messages) } },
                enabled = !sending.value && input.value.isNotBlank(),
            ) {
                // The icon's content description is localized like the visible text.
                Icon(Icons.Default.Send, mwText(language, "Envoyer", "Send", "Tinda"))
            }
        }
    }
}

/** The conversation's messages, then the error, if any. */
internal fun assistantScreenContent(
    conversationId: MutableState<String?>,
    scope: CoroutineScope,
    repository: AssistantRepository,
    onHumanSupport: () -> Unit,
    language: String,
    escalating: MutableState<Boolean>,
    error: MutableState<String?>,
    messages: MutableState<List<FenletixAIChatMessage>>,
    listScope: LazyListScope,
) {
    // The same list feeds the item count, the content types and each item, so every index stays in
    // range for it.
    val items = messages.value
    // No key is given, so items are identified by position, and each gets the null content type.
    listScope.items(items.size, contentType = AssistantItemContentTypes(AssistantItemNullContentType, items)) {
        AssistantItemContent(items, scope, repository, onHumanSupport, language, conversationId, escalating, error)(this, it)
    }
    // The error, when set, goes after the last message as one extra item.
    error.value?.let { message -> listScope.item { Text(message, color = MaterialTheme.colorScheme.error) } }
}

/** Loads the user's last active conversation with the assistant. */
internal suspend fun reload(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    repository: AssistantRepository,
    conversationId: MutableState<String?>,
    messages: MutableState<List<FenletixAIChatMessage>>,
    language: String,
) {
    loading.value = true
    // runCatching turns any failure of latestConversation into the localized error, and a success
    // value is destructured into the conversation id and its messages.
    runCatching { repository.latestConversation() }
        .onSuccess { (id, list) ->
            conversationId.value = id
            messages.value = list
        }
        .onFailure { error.value = friendlyError(language) }
    // loading is cleared on both paths, since runCatching keeps a failure from skipping this line.
    loading.value = false
}

/**
 * Returns one fixed message per language, with French for any code other than "en" or "ln".
 */
internal fun friendlyError(language: String) = mwText(
    language,
    "L’assistant ne répond pas pour le moment. Réessayez.",
    "The assistant is not answering right now. Try again.",
    "Mosungi azali koyanola te sikoyo. Meka lisusu.",
)
