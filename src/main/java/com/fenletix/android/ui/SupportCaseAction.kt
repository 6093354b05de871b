package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixPendingSupportMedia
import com.fenletix.android.data.FenletixSupportCase
import com.fenletix.android.data.SupportRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Adapts sendNewSupportCase to a plain () -> Unit callback. It hands over the state holders
 * themselves, not their values, so each call works on whatever they hold at that moment.
 */
internal class SupportCaseAction(
    private val scope: CoroutineScope,
    private val sending: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val category: MutableState<String>,
    private val repository: SupportRepository,
    private val supportCase: FenletixSupportCase,
    private val language: String,
    private val message: MutableState<String>,
    private val subject: MutableState<String>,
    private val media: MutableState<List<FenletixPendingSupportMedia>>,
    private val expanded: MutableState<Boolean>,
    private val selectedTab: MutableState<SupportTab>,
) : () -> Unit {
    override fun invoke() {
        sendNewSupportCase(scope = scope, sending = sending, error = error, category = category, repository = repository, supportCase = supportCase, language = language, message = message, subject = subject, media = media, expanded = expanded, selectedTab = selectedTab)
    }
}
