package com.fenletix.android.ui

import android.content.Context

import androidx.compose.runtime.MutableState

import com.fenletix.android.data.FenletixRepository

import kotlinx.coroutines.CoroutineScope

/**
 * Holds every value the save handler needs so it can be passed where a no-argument callback is
 * expected.
 */
class EditProfileScreenExternalSyntheticLambda8(
    private val scope: CoroutineScope,
    private val selectedPhoto: MutableState<*>,
    private val avatarPath: MutableState<*>,
    private val repository: FenletixRepository,
    private val saving: MutableState<*>,
    private val context: Context,
    private val error: MutableState<*>,
    private val firstFormState: MutableState<*>,
    private val secondFormState: MutableState<*>,
    private val thirdFormState: MutableState<*>,
    private val fourthFormState: MutableState<*>,
    private val fifthFormState: MutableState<*>,
    private val sixthFormState: MutableState<*>,
    private val seventhFormState: MutableState<*>,
    private val action: () -> Unit
) : () -> Unit {

    override fun invoke(): Unit {
        // Arguments are passed by position, so this order must match runSaveAction's parameter
        // list exactly.
        return runSaveAction(
            scope, selectedPhoto, avatarPath, repository,
            saving, context, error,
            firstFormState, secondFormState, thirdFormState, fourthFormState, fifthFormState, sixthFormState, seventhFormState,
            action
        )
    }
}
