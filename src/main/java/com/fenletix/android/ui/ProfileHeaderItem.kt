/*
 * Builds the header item of a public profile list and passes everything to
 * PremiumPublicProfileHero. It supplies the avatar URL, the event count, the social stats, the
 * busy flag, and the follow and share callbacks. The caller owns the mutable states. This item
 * reads them during composition, so a change to any of them recomposes it. The follow callback
 * writes the new stats, the busy flag and any error message back into those same states.
 */
package com.fenletix.android.ui

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixProfileSocialStats
import com.fenletix.android.data.FenletixRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProfileHeaderItem(
    private val person: FenletixProfile,
    private val repository: FenletixRepository,
    private val userId: String,
    private val language: String,
    private val onFollowers: () -> Unit,
    private val onFollowing: () -> Unit,
    private val onAuthenticate: () -> Unit,
    private val scope: CoroutineScope,
    private val statsState: MutableState<FenletixProfileSocialStats>,
    private val context: Context,
    private val eventsState: MutableState<List<FenletixEvent>>,
    private val busyState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) : @Composable (LazyItemScope, Composer, Int) -> Unit {
    @Composable override fun invoke(itemScope: LazyItemScope, composer: Composer, i: Int) {
        val avatarUrl = repository.profileAvatarPublicUrl(person.avatarPath)
        val eventCount = eventsState.value.size
        val stats = statsState.value
        // The follow button is shown only when the signed-in user is someone other than this
        // profile's user.
        val showsFollowButton = repository.currentUserId() != userId
        val isBusy = busyState.value
        // Remembered, so the lambda is rebuilt only when one of these keys changes. busyState and
        // errorState are not keys, but they are fixed fields of this item.
        val toggleFollow = remember(repository, onAuthenticate, scope, userId, statsState) {
            {
                // A user who is not signed in is sent to authenticate, and nothing is toggled.
                if (!repository.isAuthenticated()) {
                    onAuthenticate()
                } else {
                    scope.launch {
                        busyState.value = true
                        // Any failure in toggleFollow is caught here, and its message goes to
                        // errorState. busyState goes back to false after both success and failure.
                        runCatching { repository.toggleFollow(userId) }
                            .onSuccess { statsState.value = it }
                            .onFailure { errorState.value = it.message }
                        busyState.value = false
                    }
                }
                Unit
            }
        }
        val onShare = remember(userId, context, language) {
            {
                shareProfile(userId, context, language)
            }
        }
        PremiumPublicProfileHero(
            person,
            avatarUrl,
            eventCount,
            stats,
            showsFollowButton,
            isBusy,
            language,
            onFollowers,
            onFollowing,
            toggleFollow,
            onShare,
        )
    }
}
