package com.fenletix.android.ui

import androidx.compose.runtime.Composer
import com.fenletix.android.data.FenletixRepository

// Forwards the captured screen arguments together with the composer to recomposeProfileActivityScreen,
// as after a skipped composition.
class ProfileActivityScreenSkippedRecomposeAction(
    private val language: String,
    private val repository: FenletixRepository,
    private val requestAuth: () -> Unit,
    private val openTickets: () -> Unit,
    private val openBookings: () -> Unit,
    private val openEvents: () -> Unit,
    private val openOrganizer: () -> Unit,
    private val openEditProfile: () -> Unit,
    private val openProfileLinks: () -> Unit,
    private val openNotifications: () -> Unit,
    private val openSupport: () -> Unit,
    private val openVerification: () -> Unit,
    private val openSocial: (String) -> Unit,
    private val openFollowing: (String) -> Unit,
    private val shareProfile: (String) -> Unit,
    private val openAccountSwitcher: () -> Unit,
    private val changed: Int,
    private val defaults: Int
) : (Composer, Int) -> Unit {

    /**
     * The argument order must match recomposeProfileActivityScreen's parameter list. The
     * actions share () -> Unit and the handlers share (String) -> Unit, so a misplaced one still
     * compiles but calls the wrong callback. changed and defaults are fixed at construction, while
     * changedFlags arrives with each call.
     */
    override fun invoke(composer: Composer, changedFlags: Int) {
        recomposeProfileActivityScreen(
            language, repository, requestAuth, openTickets, openBookings, openEvents, openOrganizer, openEditProfile,
            openProfileLinks, openNotifications, openSupport, openVerification, openSocial, openFollowing, shareProfile,
            openAccountSwitcher, changed, defaults, composer, changedFlags
        )
    }
}
