package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

import com.fenletix.android.data.FenletixRepository

import kotlinx.coroutines.CoroutineScope

// Fills the organizer payments list with the captured screen state.
class OrganizerPaymentsLazyContent(
    val language: String,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val thirdState: MutableState<*>,
    val scope: CoroutineScope,
    val repository: FenletixRepository,
    val fourthState: MutableState<*>,
    val fifthState: MutableState<*>,
    val sixthState: MutableState<*>,
    val seventhState: MutableState<*>,
    val eighthState: MutableState<*>,
    val ninthState: MutableState<*>,
) : (LazyListScope) -> Unit {

    /**
     * Lets an instance be passed straight as the content of a lazy list, since the class is itself
     * a function of LazyListScope.
     */
    override fun invoke(listScope: LazyListScope) {
        // Every state is MutableState<*>, so swapping two arguments still compiles; this order
        // must match the constructor.
        organizerPaymentsLazyContent(language, firstState, secondState, thirdState, scope, repository, fourthState, fifthState, sixthState, seventhState, eighthState, ninthState, listScope)
    }
}
