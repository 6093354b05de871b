/*
 * Bundles the assistant screen's state holders, scope, repository and callbacks so they can fill a
 * lazy list. When invoked with a LazyListScope, it passes all of them to assistantScreenContent.
 * It stores the MutableState holders themselves, not their values, so each invocation sees the
 * current conversation id, escalation flag, error and messages.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.AssistantRepository
import com.fenletix.android.data.FenletixAIChatMessage
import kotlinx.coroutines.CoroutineScope

/**
 * Implements (LazyListScope) -> Unit, so an instance can be passed wherever
 * LazyListScope.() -> Unit list content is expected.
 */
class AssistantScreenListContent(
        private val conversationId: MutableState<String?>,
        private val scope: CoroutineScope,
        private val repository: AssistantRepository,
        private val onHumanSupport: () -> Unit,
        private val language: String,
        private val escalating: MutableState<Boolean>,
        private val error: MutableState<String?>,
        private val messages: MutableState<List<FenletixAIChatMessage>>
) : (LazyListScope) -> Unit {
    /**
     * Runs each time the list content is built. The scope is passed as the last plain argument
     * rather than used as a receiver.
     */
    override fun invoke(listScope: LazyListScope) {
        assistantScreenContent(conversationId, scope, repository, onHumanSupport, language,
                escalating, error, messages, listScope)
    }
}
