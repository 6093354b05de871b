/*
 * Bundles every edit-profile form state, the repository, a context and a coroutine scope into one
 * object, so the save can be passed anywhere a plain () -> Unit handler is expected. Invoking it
 * forwards all of these to runSaveAction. That function launches a coroutine in the given scope
 * and calls saveEditProfile with the same states and the onSaved callback. Each invocation
 * launches a new coroutine.
 */
package com.fenletix.android.ui

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.fenletix.android.data.FenletixRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class EditProfileSaveAction(
    private val scope: CoroutineScope,
    private val selectedPhoto: MutableState<Uri?>,
    private val avatarPath: MutableState<String?>,
    private val repository: FenletixRepository,
    private val saving: MutableState<Boolean>,
    private val context: Context,
    private val error: MutableState<String?>,
    private val displayName: MutableState<String>,
    private val username: MutableState<String>,
    private val bio: MutableState<String>,
    private val profileUrl: MutableState<String>,
    private val phone: MutableState<String>,
    private val city: MutableState<String>,
    private val countryCode: MutableState<String>,
    private val onSaved: () -> Unit
) : () -> Unit {

    /**
     * Returns as soon as the coroutine is launched. The save itself runs later, so its lifetime
     * follows the scope's cancellation rather than this call.
     */
    override fun invoke() {
        runSaveAction(
            scope, selectedPhoto, avatarPath, repository,
            saving, context, error,
            displayName, username, bio, profileUrl, phone, city, countryCode,
            onSaved
        )
    }
}

/** Starts the save in scope: the form states are display name, username, bio, link, phone, city, country. */
private fun runSaveAction(
    scope: CoroutineScope,
    selectedPhoto: MutableState<Uri?>,
    avatarPath: MutableState<String?>,
    repository: FenletixRepository,
    saving: MutableState<Boolean>,
    context: Context,
    error: MutableState<String?>,
    displayName: MutableState<String>,
    username: MutableState<String>,
    bio: MutableState<String>,
    profileUrl: MutableState<String>,
    phone: MutableState<String>,
    city: MutableState<String>,
    countryCode: MutableState<String>,
    onSaved: () -> Unit
) {
    // The returned Job is discarded, so this save can only be cancelled by cancelling the scope.
    scope.launch {
        saveEditProfile(saving, error, repository, selectedPhoto, context, avatarPath, displayName, username, bio, profileUrl, phone, city, countryCode, onSaved)
    }
}
