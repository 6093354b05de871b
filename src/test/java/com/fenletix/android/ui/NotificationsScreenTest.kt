package com.fenletix.android.ui

import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.fenletix.android.core.FenletixSupabase
import com.fenletix.android.data.FenletixNotification
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixTicketSelection
import com.fenletix.stubs.StandInTables
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val repository = FenletixRepository()

    @After
    fun signOut() = runBlocking {
        if (repository.isAuthenticated()) repository.signOut()
    }

    private fun mine(): List<FenletixNotification> = runBlocking {
        FenletixSupabase.client.from("notifications").select().decodeList<FenletixNotification>()
    }

    @Test
    fun aBookingsNotificationOpensItsEventAndIsMarkedRead() {
        repository.signUpNewUser("inbox")
        // The server books and notifies; the app's read-back of the booking ends at a hidden filter.
        runCatching { runBlocking { repository.createMixedBooking(StandInTables.EVENT_FILM, listOf(FenletixTicketSelection(StandInTables.TICKET_TYPE_FILM, 1))) } }
        var opened: String? = null
        compose.show { NotificationsScreen("en", { opened = it }, {}) }
        compose.awaitText("Review 1 new updates")

        compose.onNodeWithText("Booking confirmed").performClick()
        compose.awaitText("All caught up")
        assertEquals(StandInTables.EVENT_FILM, opened)
        assertTrue(mine().single().isRead)
    }
}
