/*
 * Saves the following-privacy value through the repository, setting privacySaving and clearing
 * privacyError around the call.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixSocialConnectionsResponse

internal suspend fun updateFollowingPrivacy(
    privacySaving: MutableState<Boolean>,
    privacyError: MutableState<String?>,
    repository: FenletixRepository,
    value: Boolean,
    ownPrivacy: MutableState<Boolean?>,
    response: MutableState<FenletixSocialConnectionsResponse?>
) {
    privacySaving.value = true
    privacyError.value = null
    // runCatching keeps a failed save from skipping the privacySaving reset; the failure message
    // goes to privacyError.
    runCatching {
        repository.setFollowingPrivacy(value)
    }
        .onSuccess { newValue ->
            ownPrivacy.value = newValue
            // Both fields take the repository's returned value, not the requested one; a null
            // response stays null.
            response.value = response.value?.copy(isPrivate = newValue)
        }
        .onFailure { error ->
            privacyError.value = error.message
        }
    privacySaving.value = false
}
