/*
 * Renders the placeholder shown when there are no payments to review, as a composable function
 * object that carries its own state handles. The constructor captures the language, a coroutine
 * scope, the repository and the loading, reviews and error states. invoke draws a centered icon, a
 * localized title and a Refresh button. Clicking the button hands the repository and those same
 * three MutableState instances to reload.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixOrganizerPaymentReview
import com.fenletix.android.data.FenletixRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the composable function type, so an instance can be passed wherever a composable ()
 * -> Unit slot is expected. Its loading, reviews and error fields are not read while composing;
 * they are only passed on from the click handler.
 */
internal class OrganizerPaymentsEmptyState(
    private val language: String,
    private val scope: CoroutineScope,
    private val repository: FenletixRepository,
    private val loading: MutableState<Boolean>,
    private val reviews: MutableState<List<FenletixOrganizerPaymentReview>>,
    private val error: MutableState<String?>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(modifier = Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // A null contentDescription makes accessibility services skip the icon, leaving the
            // title beside it to carry the meaning.
            Icon(imageVector = Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(42.dp), tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(12.dp))
            // mwText takes the language, then the French, English and third-language strings in
            // that order; the same order is used for the button label below.
            Text(text = mwText(language, "Aucun paiement à vérifier", "No payments to review", "Lifuti ya kotala ezali te"), fontWeight = FontWeight.Bold)
            // Reloads the payment reviews in the background.
            // The reload runs in the caller's scope rather than this composable's, so it keeps
            // going if this item leaves the composition.
            TextButton(onClick = { scope.launch { reload(loading, repository, reviews, error) } }) {
                Text(text = mwText(language, "Actualiser", "Refresh", "Zongisa"))
            }
        }
    }
}
