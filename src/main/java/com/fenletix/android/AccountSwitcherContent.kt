/*
 * Supplies the content of the account switcher as a composable lambda that receives a ColumnScope.
 * It hands the language and account store to AccountSwitcherSheet and turns that sheet's callbacks
 * into writes on state holders it shares with the caller. After a switch, every selection and
 * overlay it holds is cleared, the tab is moved to PROFILE, and authVersion is bumped.
 */
package com.fenletix.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixInteractionContext
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.ui.AccountSwitcherSheet

/**
 * Each MutableState passed in is owned by the caller and only written here, so the caller sees
 * these writes. A new flag or selection that should not outlive an account switch must be added
 * both as a parameter and as a reset in onSwitched.
 */
internal class AccountSwitcherContent(
    private val language: String,
    private val accountStore: AccountSessionStore,
    private val accountSwitcherOpen: MutableState<Boolean>,
    private val authOpen: MutableState<Boolean>,
    private val selectedEvent: MutableState<FenletixEvent?>,
    private val selectedEventContext: MutableState<FenletixInteractionContext?>,
    private val publicProfileId: MutableState<String?>,
    private val bookingEvent: MutableState<FenletixEvent?>,
    private val freeBooking: MutableState<FenletixBooking?>,
    private val paymentFlow: MutableState<Pair<FenletixEvent, FenletixBooking>?>,
    private val ticketsOpen: MutableState<Boolean>,
    private val selectedTicket: MutableState<FenletixTicket?>,
    private val bookingsOpen: MutableState<Boolean>,
    private val eventsOpen: MutableState<Boolean>,
    private val editProfileOpen: MutableState<Boolean>,
    private val profileLinksOpen: MutableState<Boolean>,
    private val notificationsOpen: MutableState<Boolean>,
    private val supportOpen: MutableState<Boolean>,
    private val verificationOpen: MutableState<Boolean>,
    private val socialOpen: MutableState<Pair<String, String>?>,
    private val organizerOpen: MutableState<Boolean>,
    private val organizerBookingsOpen: MutableState<Boolean>,
    private val organizerPaymentsOpen: MutableState<Boolean>,
    private val organizerAnalyticsOpen: MutableState<Boolean>,
    private val scannerOpen: MutableState<Boolean>,
    private val teamAccessOpen: MutableState<Boolean>,
    private val teamEvent: MutableState<FenletixEvent?>,
    private val authVersion: MutableIntState,
    private val selected: MutableState<FenletixTab>,
) : @Composable (ColumnScope) -> Unit {
    // The columnScope argument is never used, so the sheet lays itself out without the scope's
    // column modifiers.
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // onAddAccount only opens the auth flow and leaves the switcher open. onSwitched clears
        // the nullable selections to null and the open flags to false, including the pending
        // paymentFlow pair and socialOpen. It then increments authVersion, for example from 3 to
        // 4, so readers of that counter see a change. Finally it selects FenletixTab.PROFILE.
        AccountSwitcherSheet(
            language = language,
            store = accountStore,
            onDismiss = { accountSwitcherOpen.value = false },
            onAddAccount = { authOpen.value = true },
            onSwitched = {
                accountSwitcherOpen.value = false
                selectedEvent.value = null
                selectedEventContext.value = null
                publicProfileId.value = null
                bookingEvent.value = null
                freeBooking.value = null
                paymentFlow.value = null
                ticketsOpen.value = false
                selectedTicket.value = null
                bookingsOpen.value = false
                eventsOpen.value = false
                editProfileOpen.value = false
                profileLinksOpen.value = false
                notificationsOpen.value = false
                supportOpen.value = false
                verificationOpen.value = false
                socialOpen.value = null
                organizerOpen.value = false
                organizerBookingsOpen.value = false
                organizerPaymentsOpen.value = false
                organizerAnalyticsOpen.value = false
                scannerOpen.value = false
                teamAccessOpen.value = false
                teamEvent.value = null
                authVersion.intValue++
                selected.value = FenletixTab.PROFILE
            },
        )
    }
}
