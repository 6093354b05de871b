package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixRepository

// Forwards the captured screen state together with the list scope to profileActivityListContent.
class ProfileActivityListContent(
    private val language: String,
    private val firstAction: Function0<*>,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
    private val fourthState: MutableState<*>,
    private val secondAction: Function0<*>,
    private val repository: FenletixRepository,
    private val thirdAction: Function0<*>,
    private val firstHandler: Function1<*, *>,
    private val secondHandler: Function1<*, *>,
    private val fifthState: MutableState<*>,
    private val sixthState: MutableState<*>,
    private val seventhState: MutableState<*>,
    private val fourthAction: Function0<*>,
    private val thirdHandler: Function1<*, *>,
    private val fifthAction: Function0<*>,
    private val sixthAction: Function0<*>,
    private val eighthState: MutableState<*>,
    private val ninthState: MutableState<*>
) : (LazyListScope) -> Unit {

    /**
     * The argument order must match profileActivityListContent's parameters. The many
     * MutableState<*> and Function0<*> values share erased types, so a swap still compiles but
     * binds the wrong state or action. The scope supplied on each call goes last.
     */
    override fun invoke(scope: LazyListScope) {
        profileActivityListContent(
            language, firstAction, firstState, secondState, thirdState, fourthState, secondAction, repository,
            thirdAction, firstHandler, secondHandler, fifthState, sixthState, seventhState, fourthAction,
            thirdHandler, fifthAction, sixthAction, eighthState, ninthState, scope
        )
    }
}
