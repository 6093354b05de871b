/*
 * Checks that RecommendationRepository.load falls back when the server refuses the ranking call.
 * The test forces that refusal by importing a session whose tokens were revoked, then checks the
 * mode, the reason and the events returned.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class RecommendationRepositoryTest {
    private val repository = FenletixRepository()

    @After
    fun signOut() = runBlocking {
        if (repository.isAuthenticated()) repository.signOut()
    }

    @Test
    fun aRankingTheServerRefusesFallsBackToThePublishedPublicEventsInStartOrder() = runBlocking {
        repository.signUp("ranking-${UUID.randomUUID()}@fenletix.test", "secret-42")
        val published = repository.publicEvents()
        // A draft copy of a real event is added to the input, so the result shows that the
        // fallback leaves out unpublished events.
        val draft = published.first().copy(id = UUID.randomUUID().toString(), status = "draft")
        // A session the server no longer accepts: its tokens were revoked.
        val auth = FenletixSupabase.client.auth
        auth.importSession(auth.currentSessionOrNull()!!.copy(accessToken = "revoked.token.value", refreshToken = "revoked"))

        // The input is reversed, so getting back exactly the publicEvents list proves that the
        // fallback also restores start order.
        val result = RecommendationRepository().load("home", (published + draft).reversed())

        assertEquals("fallback", result.mode)
        assertEquals("rpc_error", result.fallbackReason)
        assertEquals(published, result.events)
    }
}
