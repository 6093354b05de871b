/*
 * Exercises FenletixRepository against the live backend with no UI. The tests cover password
 * sign-up and sign-in, the filtering and ordering of the public event feed, and createEvent
 * refusing an end time before the start. Each test signs up its own random address, and the @After
 * hook ends any session a test leaves behind.
 */
package com.fenletix.android.data

import com.fenletix.stubs.StandInTables
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.OffsetDateTime
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class FenletixRepositoryTest {
    private val repository = FenletixRepository()

    @After
    fun signOut() = runBlocking {
        if (repository.isAuthenticated()) repository.signOut()
    }

    @Test
    fun signsUpThenSignsInAgainWithTheSamePassword() = runBlocking {
        val email = "ada-${UUID.randomUUID()}@fenletix.test"
        repository.signUp(email, "secret-42")
        val userId = repository.currentUserId()
        assertNotNull(userId)
        repository.signOut()
        assertNull(repository.currentUserId())

        // A wrong password must throw, and it must not leave a session open.
        assertThrows(Exception::class.java) { runBlocking { repository.signIn(email, "wrong-password") } }
        assertNull(repository.currentUserId())

        repository.signIn(email, "secret-42")
        assertEquals(userId, repository.currentUserId())
    }

    @Test
    fun publicEventsAreThePublishedPublicOnesInStartOrder() = runBlocking {
        val events = repository.publicEvents()
        val ids = events.map { it.id }
        assertTrue(ids.containsAll(listOf(StandInTables.EVENT_CONCERT, StandInTables.EVENT_FILM, StandInTables.EVENT_MARATHON)))
        // The draft and private fixture events exist in the tables but must not appear in the
        // feed.
        assertFalse(StandInTables.EVENT_DRAFT in ids || StandInTables.EVENT_PRIVATE in ids)
        assertTrue(events.all { it.status == "published" && it.visibility == "public" })
        // sortedBy is stable, so equality holds only if the feed already comes in order of the
        // parsed start instant, not of the raw strings.
        assertEquals(events.sortedBy { OffsetDateTime.parse(it.startsAt) }, events)
    }

    @Test
    fun anEventThatEndsBeforeItStartsIsRefusedAndNotStored() = runBlocking {
        repository.signUp("organizer-${UUID.randomUUID()}@fenletix.test", "secret-42")
        val start = OffsetDateTime.now().plusDays(5)
        // An end two hours before the start must be refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking {
                repository.createEvent(
                    categoryId = "c0000000-0000-4000-8000-000000000001", title = "Backwards", description = null,
                    startsAt = start.toString(), endsAt = start.minusHours(2).toString(), timezone = "Africa/Kinshasa",
                    venueName = null, addressText = null, city = "Kinshasa", countryCode = "cd", capacity = null,
                    isFree = true, currency = "USD", paymentInstructions = null, visibility = "public",
                    ticketTypes = emptyList(),
                )
            }
        }
        // The new organizer owns no events afterwards, which shows that the refused event was not
        // stored.
        assertEquals(emptyList<FenletixEvent>(), repository.myEvents())
    }
}
