/*
 * Builds the anchor field and menu of a category picker inside an exposed dropdown box. A
 * read-only outlined field shows the chosen category's name, or empty text when none is chosen,
 * and the menu lists the categories held in categoriesState. The open flag is shared with the
 * enclosing box through categoryOpenState: dismissing the menu clears it, and picking an item
 * stores the choice in categoryState and clears it too. The receiver must be
 * ExposedDropdownMenuBoxScope because menuAnchor and ExposedDropdownMenu come from that scope.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixCategory

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.CategoryDropdownBox(
    categoryState: MutableState<FenletixCategory?>,
    language: String,
    categoryOpenState: MutableState<Boolean>,
    categoriesState: MutableState<List<FenletixCategory>>,
) {
    val category by categoryState
    var categoryOpen by categoryOpenState
    // Edits are ignored and the field is read-only, so its text changes only when categoryState
    // changes. menuAnchor ties the field to the menu's position and taps.
    OutlinedTextField(
        value = category?.let { categoryName(it, language) } ?: "",
        onValueChange = {},
        modifier = Modifier
            .menuAnchor()
            .fillMaxWidth(),
        readOnly = true,
        label = { CategoryFieldLabel(language) },
    )
    // The menu's visibility follows the shared flag, so any writer of categoryOpenState opens or
    // closes it.
    ExposedDropdownMenu(
        expanded = categoryOpen,
        onDismissRequest = { categoryOpen = false },
    ) {
        CategoryMenuItems(categoriesState, language, categoryState, categoryOpenState)
    }
}

@Composable
private fun CategoryFieldLabel(language: String) {
    Text(mwText(language, "Catégorie", "Category", "Lolenge"))
}

/** One item a category; choosing one stores it and closes the menu. */
@Composable
private fun CategoryMenuItems(
    categoriesState: MutableState<List<FenletixCategory>>,
    language: String,
    categoryState: MutableState<FenletixCategory?>,
    categoryOpenState: MutableState<Boolean>,
) {
    // With an empty list the menu still opens but shows no items, and categoryState keeps its
    // current value.
    categoriesState.value.forEach { option ->
        DropdownMenuItem(
            text = { Text(categoryName(option, language)) },
            onClick = {
                categoryState.value = option
                categoryOpenState.value = false
            },
        )
    }
}
