package com.fenletix.android.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveEditProfile(
    savingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    repository: FenletixRepository,
    selectedPhotoState: MutableState<Uri?>,
    context: Context,
    avatarPathState: MutableState<String?>,
    displayNameState: MutableState<String>,
    usernameState: MutableState<String>,
    bioState: MutableState<String>,
    profileUrlState: MutableState<String>,
    phoneState: MutableState<String>,
    cityState: MutableState<String>,
    countryCodeState: MutableState<String>,
    onSaved: () -> Unit
) {
    savingState.value = true
    errorState.value = null
    runCatching {
        // A newly picked photo is uploaded first so the profile keeps the returned avatar path
        selectedPhotoState.value?.let { uri ->
            val bytes = withContext(Dispatchers.IO) {
                // A null stream or an unreadable image throws INVALID_AVATAR here, and runCatching
                // turns that into the shown error rather than a crash.
                readAvatarBytes(context, uri)
            }
            avatarPathState.value = repository.uploadProfileAvatar(bytes, avatarPathState.value)
            // Cleared only after a successful upload, so a retry after updateProfile fails reuses
            // the stored path instead of uploading again.
            selectedPhotoState.value = null
        }
        repository.updateProfile(
            displayNameState.value,
            usernameState.value,
            bioState.value,
            profileUrlState.value,
            phoneState.value,
            cityState.value,
            countryCodeState.value
        )
    }.onSuccess {
        onSaved()
    }.onFailure { throwable ->
        errorState.value = throwable.message ?: "PROFILE_UPDATE_FAILED"
    }
    // Reset on both outcomes, but only after onSaved has run.
    savingState.value = false
}
