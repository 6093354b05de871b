package com.fenletix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.fenletix.android.data.FenletixCategory

/**
 * The field is read-only and ignores edits, so the category only changes through the menu items,
 * which get the same state holders.
 */
@Composable
private fun ExposedDropdownMenuBoxScope.CategoryDropdownBox(
    categoryState: MutableState<FenletixCategory?>,
    language: String,
    categoryOpenState: MutableState<Boolean>,
    categoriesState: MutableState<List<FenletixCategory>>,
) {
    val category by categoryState
    var categoryOpen by categoryOpenState
    OutlinedTextField(
        value = category?.let { categoryName(it, language) } ?: "",
        onValueChange = {},
        modifier = Modifier
            .menuAnchor()
            .fillMaxWidth(),
        readOnly = true,
        label = { CategoryFieldLabel(language) },
    )
    ExposedDropdownMenu(
        expanded = categoryOpen,
        onDismissRequest = { categoryOpen = false },
    ) {
        CategoryMenuItems(categoriesState, language, categoryState, categoryOpenState)
    }
}
