/*
 * Wraps the support center reload as a suspending action that takes a coroutine scope, holding
 * every state and the case id to open that reloadSupportCenter needs.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixSupportCase
import com.fenletix.android.data.SupportRepository
import kotlinx.coroutines.CoroutineScope

internal class SupportCenterInitialReload(
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val repository: SupportRepository,
    private val openCaseId: String?,
    private val cases: MutableState<List<FenletixSupportCase>>,
    private val openedInitialCase: MutableState<Boolean>,
    private val selected: MutableState<FenletixSupportCase?>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope argument is not used; all work is handed to reloadSupportCenter.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        reloadSupportCenter(loading, error, repository, openCaseId, cases, openedInitialCase, selected)
    }
}
