/*
 * Supplies the content of the sign-in sheet as a composable lambda that wraps AuthSheet with the
 * shared repository.
 */
package com.fenletix.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.ui.AuthSheet

internal class AuthSheetContent(
    private val language: String,
    private val repository: FenletixRepository,
    private val authOpen: MutableState<Boolean>,
    private val authVersion: MutableIntState,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // On completion it closes the sheet and increments authVersion, so state keyed on that
        // counter sees that authentication may have changed.
        AuthSheet(language = language, repository = repository, onDone = {
            authOpen.value = false
            authVersion.intValue++
        })
    }
}
