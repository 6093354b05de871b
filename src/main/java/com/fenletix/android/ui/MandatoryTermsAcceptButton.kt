/*
 * Shows a full-width accept button with a small caption beneath it, and calls
 * repo.acknowledgeAll(language) when tapped. The caller owns the three MutableState holders:
 * confirmed gates the button, accepting swaps the label for a spinner and disables the button, and
 * error receives a failure message. A tap launches a coroutine in the caller's scope that sets
 * accepting, clears error, runs the call, and then either invokes onAccepted or stores the message
 * before clearing accepting.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenletix.android.core.mwText
import com.fenletix.android.data.LegalConsentRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Nothing is remembered here, so the holders must be kept by the caller for the spinner and error
 * to survive recomposition.
 */
@Composable
internal fun MandatoryTermsAcceptButton(
    scope: CoroutineScope,
    repo: LegalConsentRepository,
    language: String,
    onAccepted: () -> Unit,
    accepting: MutableState<Boolean>,
    error: MutableState<String?>,
    confirmed: MutableState<Boolean>,
) {
    Column(
        Modifier.fillMaxWidth().padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Button(
            onClick = {
                scope.launch {
                    // Setting this first disables the button until the call ends.
                    accepting.value = true
                    // Clears a message left by an earlier failed attempt.
                    error.value = null
                    // runCatching routes any thrown exception to onFailure, and the message it
                    // stores may itself be null.
                    runCatching { repo.acknowledgeAll(language) }
                        .onSuccess { onAccepted() }
                        .onFailure { error.value = it.message }
                    // Runs after either outcome, so a failed attempt re-enables the button for a
                    // retry.
                    accepting.value = false
                }
            },
            modifier = Modifier.fillMaxWidth().height(56.dp),
            enabled = confirmed.value && !accepting.value,
            shape = RoundedCornerShape(18.dp),
        ) {
            if (accepting.value) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text(
                    mwText(language, "Accepter et continuer", "Accept and continue", "Ndima mpe koba"),
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        Text(
            mwText(
                language,
                "Ton acceptation est enregistrée de manière sécurisée avec l’heure du serveur.",
                "Your acknowledgement is recorded securely with the server time.",
                "Acceptation na yo ebombamaka na sécurité elongo na heure ya serveur.",
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 11.sp,
        )
    }
}
