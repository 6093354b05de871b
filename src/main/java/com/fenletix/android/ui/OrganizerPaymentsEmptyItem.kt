/*
 * Lazy-list item composable that draws a rounded, tinted card and places
 * OrganizerPaymentsEmptyState inside it. It passes on the language, scope and repository, along
 * with the shared loading, reviews and error states, so the inner content can work on the same
 * screen state.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import com.fenletix.android.data.FenletixOrganizerPaymentReview
import com.fenletix.android.data.FenletixRepository

import kotlinx.coroutines.CoroutineScope

internal class OrganizerPaymentsEmptyItem(
    private val language: String,
    private val scope: CoroutineScope,
    private val repository: FenletixRepository,
    private val loading: MutableState<Boolean>,
    private val reviews: MutableState<List<FenletixOrganizerPaymentReview>>,
    private val error: MutableState<String?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Surface(
            shape = RoundedCornerShape(22.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
        ) {
            // A new state object is built on each recomposition, and the trailing () calls its
            // invoke to emit its content.
            OrganizerPaymentsEmptyState(language, scope, repository, loading, reviews, error)()
        }
    }
}
