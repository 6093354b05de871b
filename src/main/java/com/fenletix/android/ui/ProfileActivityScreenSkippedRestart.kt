package com.fenletix.android.ui

import androidx.compose.runtime.Composer
import com.fenletix.android.data.FenletixRepository

// Forwards the captured screen arguments together with the composer to profileActivityScreenSkippedRestart.
class ProfileActivityScreenSkippedRestart(
    private val language: String,
    private val repository: FenletixRepository,
    private val firstAction: Function0<*>,
    private val secondAction: Function0<*>,
    private val thirdAction: Function0<*>,
    private val fourthAction: Function0<*>,
    private val fifthAction: Function0<*>,
    private val sixthAction: Function0<*>,
    private val seventhAction: Function0<*>,
    private val eighthAction: Function0<*>,
    private val ninthAction: Function0<*>,
    private val tenthAction: Function0<*>,
    private val firstHandler: Function1<*, *>,
    private val secondHandler: Function1<*, *>,
    private val thirdHandler: Function1<*, *>,
    private val eleventhAction: Function0<*>,
    private val changed: Int,
    private val defaults: Int
) : (Composer, Int) -> Unit {

    /**
     * The argument order must match profileActivityScreenSkippedRestart's parameter list. The
     * actions share Function0<*> and the handlers share Function1<*, *>, so a misplaced one still
     * compiles but calls the wrong callback. changed and defaults are fixed at construction, while
     * changedFlags arrives with each call.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        profileActivityScreenSkippedRestart(
            language, repository, firstAction, secondAction, thirdAction, fourthAction, fifthAction, sixthAction,
            seventhAction, eighthAction, ninthAction, tenthAction, firstHandler, secondHandler, thirdHandler,
            eleventhAction, changed, defaults, composer, changedFlags
        )
    }
}
