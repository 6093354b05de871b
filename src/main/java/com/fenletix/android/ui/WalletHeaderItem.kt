/*
 * Lazy-list header item that shows WalletHeader with the current loading flag and routes its
 * action to refresh, handing over the shared loading, error, tickets and events states.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.TicketRepository
import kotlinx.coroutines.CoroutineScope

internal class WalletHeaderItem(
    private val language: String,
    private val authenticated: Boolean,
    private val scope: CoroutineScope,
    private val repository: TicketRepository,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val tickets: MutableState<List<FenletixTicket>>,
    private val events: MutableState<Map<String, FenletixEvent>>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // Reading loading.value recomposes this item when loading changes, and every call of the
        // lambda reuses the same captured states.
        WalletHeader(language, loading.value) { refresh(authenticated, scope, loading, error, repository, tickets, events) }
        // The gap belongs to this same item, below the header.
        Spacer(Modifier.height(10.dp))
    }
}
