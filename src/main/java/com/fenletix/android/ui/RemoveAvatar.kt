/*
 * Deletes the stored avatar through the repository while saving is set to true. On success
 * avatarPath is cleared; on failure the exception message goes into error instead of propagating.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState

import com.fenletix.android.data.FenletixRepository

suspend fun removeAvatar(
    saving: MutableState<Boolean>,
    repository: FenletixRepository,
    avatarPath: MutableState<String?>,
    error: MutableState<String?>
) {
    saving.value = true
    runCatching { repository.removeProfileAvatar(avatarPath.value) }
        .onSuccess { avatarPath.value = null }
        .onFailure { error.value = it.message }
    // Because runCatching absorbs the failure, this reset is reached in both outcomes.
    saving.value = false
}
