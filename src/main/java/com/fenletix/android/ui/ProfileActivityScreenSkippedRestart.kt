package com.fenletix.android.ui

import androidx.compose.runtime.Composer
import com.fenletix.android.data.FenletixRepository

// Forwards the captured screen arguments together with the composer to profileActivityScreenRestart,
// as after a skipped composition.
class ProfileActivityScreenSkippedRestart(
    private val language: String,
    private val repository: FenletixRepository,
    private val firstAction: () -> Unit,
    private val secondAction: () -> Unit,
    private val thirdAction: () -> Unit,
    private val fourthAction: () -> Unit,
    private val fifthAction: () -> Unit,
    private val sixthAction: () -> Unit,
    private val seventhAction: () -> Unit,
    private val eighthAction: () -> Unit,
    private val ninthAction: () -> Unit,
    private val tenthAction: () -> Unit,
    private val firstHandler: (String) -> Unit,
    private val secondHandler: (String) -> Unit,
    private val thirdHandler: (String) -> Unit,
    private val eleventhAction: () -> Unit,
    private val changed: Int,
    private val defaults: Int
) : (Composer, Int) -> Unit {

    /**
     * The argument order must match profileActivityScreenRestart's parameter list. The
     * actions share () -> Unit and the handlers share (String) -> Unit, so a misplaced one still
     * compiles but calls the wrong callback. changed and defaults are fixed at construction, while
     * changedFlags arrives with each call.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        profileActivityScreenRestart(
            language, repository, firstAction, secondAction, thirdAction, fourthAction, fifthAction, sixthAction,
            seventhAction, eighthAction, ninthAction, tenthAction, firstHandler, secondHandler, thirdHandler,
            eleventhAction, changed, defaults, composer, changedFlags
        )
    }
}
