/*
 * Shows the event form's title and description inputs as one lazy-list item. Each field reads from
 * and writes to a MutableState holder owned by the caller, so its edits reach every other holder
 * of that state.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.fenletix.android.core.mwText

internal class CreateEventDetailsContent(
    private val language: String,
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        SectionTitle(mwText(language, "Informations", "Information", "Makambo"))
        // Each keystroke replaces the whole title value in the shared holder, so the publish
        // button's enabled check sees the new text on its next recomposition.
        Field(titleState.value, { titleState.value = it }, mwText(language, "Titre", "Title", "Nkombo"))
        Field(
            descriptionState.value,
            { descriptionState.value = it },
            mwText(language, "Description", "Description", "Ndimbola"),
            false
        )
    }
}
