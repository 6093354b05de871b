package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixAssignedEvent
import com.fenletix.android.data.FenletixMyEventTeamInvitation
import com.fenletix.android.data.FenletixRepository
import kotlinx.coroutines.CoroutineScope

/**
 * Bundles the screen's state and callbacks into one LazyListScope function that builds the list
 * content.
 */
internal class MyTeamAccessLazyListContent(
    private val language: String,
    private val busyId: MutableState<String?>,
    private val error: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val repository: FenletixRepository,
    private val invitations: MutableState<List<FenletixMyEventTeamInvitation>>,
    private val assignments: MutableState<List<FenletixAssignedEvent>>,
    private val onScanner: () -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(listScope: LazyListScope) {
        // Arguments are positional and must match myTeamAccessLazyList's parameter order, with the
        // list scope last.
        myTeamAccessLazyList(language, busyId, error, loading, scope, repository, invitations, assignments, onScanner, listScope)
    }
}
