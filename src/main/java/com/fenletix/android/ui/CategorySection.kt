/*
 * Titles the category section and wraps CategoryDropdownBox in an ExposedDropdownMenuBox. It
 * passes along the same state holders, so the box and the menu read and write one open flag and
 * one chosen category.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixCategory

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun LazyItemScope.CategorySection(
    language: String,
    categoryOpenState: MutableState<Boolean>,
    categoryState: MutableState<FenletixCategory?>,
    categoriesState: MutableState<List<FenletixCategory>>,
) {
    SectionTitle(mwText(language, "Catégorie", "Category", "Catégorie"))
    var categoryOpen by categoryOpenState
    // onExpandedChange ignores its argument and flips the flag, so each tap on the anchor toggles
    // the menu open or closed.
    ExposedDropdownMenuBox(
        expanded = categoryOpen,
        onExpandedChange = { categoryOpen = !categoryOpen },
    ) {
        CategoryDropdownBox(categoryState, language, categoryOpenState, categoriesState)
    }
}
