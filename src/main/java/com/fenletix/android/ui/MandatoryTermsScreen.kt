/*
 * Shows a blocking screen that loads the legal documents the user must accept in the given
 * language and keeps only the ones not yet acknowledged. If none remain, it calls onAccepted at
 * once. Otherwise it lists them as cards where at most one is open, with a confirmation checkbox
 * and a pinned accept button. The screen has three states: loading, a retryable error, and the
 * list, and it picks one in that order. The accept step is handled by MandatoryTermsAcceptButton,
 * which gets this screen's coroutine scope, its repository and the states for submitting, error
 * and confirmation.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.LegalConsentRepository
import com.fenletix.android.data.FenletixLegalDocumentStatus
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.launch

@Composable
fun MandatoryTermsScreen(language: String, onAccepted: () -> Unit) {
    // Remembered, so each recomposition reuses the same repository; a new one is made only when
    // the screen re-enters composition.
    val repository = remember { LegalConsentRepository() }
    val scope = rememberCoroutineScope()
    // Holds only the documents still pending after filtering, never the acknowledged ones.
    var documents by remember { mutableStateOf<List<FenletixLegalDocumentStatus>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    // Held as states, which the accept button (MandatoryTermsAcceptButton) reads and writes too.
    val submittingState = remember { mutableStateOf(false) }
    val confirmedState = remember { mutableStateOf(false) }
    var isConfirmed by confirmedState
    // Keyed by documentVersionId, so at most one card is open; null means every card is collapsed.
    var expandedId by remember { mutableStateOf<String?>(null) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var errorMessage by errorState

    // Shared by the first load and by Retry. It clears any old error first, so a new failure
    // replaces the message and a success leaves none.
    suspend fun loadDocuments() {
        isLoading = true
        errorMessage = null
        // On failure, the documents from the previous load are kept, so a failed reload does not
        // wipe a list already on screen.
        runCatching { repository.requiredDocuments(language) }
            .onSuccess { loaded ->
                val pending = loaded.filter { !it.acknowledged }
                documents = pending
                // The first pending document opens by default; with pending A, B and C, card A
                // starts expanded.
                expandedId = pending.firstOrNull()?.documentVersionId
                // With nothing left to acknowledge, the gate is skipped by calling onAccepted from
                // inside the load, before isLoading turns false.
                if (pending.isEmpty()) onAccepted()
            }
            .onFailure { if (it is CancellationException) throw it; errorMessage = it.message }
        // Reached after success or after a normal failure; after a rethrown cancellation it is
        // skipped, and the effect has already ended or restarted.
        isLoading = false
    }

    // Keyed on language, so a language change cancels the running load and starts a new one.
    LaunchedEffect(language) { loadDocuments() }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        // Branch order matters: loading wins over everything, and the full-screen error appears
        // only when there are no documents. An error that comes while documents are listed shows
        // inline below the checkbox.
        when {
            isLoading -> Column(
                Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Fenletix", fontSize = 36.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(22.dp))
                CircularProgressIndicator()
                Spacer(Modifier.height(14.dp))
                Text(
                    language.mwText(
                        "Vérification des politiques Fenletix…",
                        "Checking Fenletix policies…",
                        "Ezali kotala mibeko ya Fenletix…",
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            errorMessage != null && documents.isEmpty() -> Column(
                modifier = Modifier.fillMaxSize().padding(28.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text("Fenletix", fontSize = 36.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(20.dp))
                Text(
                    language.mwText(
                        "Impossible de charger les politiques Fenletix.",
                        "Unable to load Fenletix policies.",
                        "Tokoki te kofungola mibeko ya Fenletix.",
                    ),
                    fontWeight = FontWeight.Bold,
                )
                Spacer(Modifier.height(8.dp))
                Text(errorMessage ?: "", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Spacer(Modifier.height(20.dp))
                // Runs in the remembered scope, not in the LaunchedEffect, so a retry is not
                // cancelled by the language key, only by the screen leaving composition.
                Button(onClick = { scope.launch { loadDocuments() } }, modifier = Modifier.fillMaxWidth()) {
                    Text(language.mwText("Réessayer", "Retry", "Meka lisusu"))
                }
            }

            else -> Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // weight(1f) gives the scrolling content the height left over after the footer, so
                // the accept button stays pinned at the bottom however long the documents are.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .verticalScroll(rememberScrollState())
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text("Fenletix", fontSize = 35.sp, fontWeight = FontWeight.Bold, modifier = Modifier.align(Alignment.CenterHorizontally))
                    Text(
                        language.mwText("Mise à jour des politiques", "Policy update", "Mbongwana ya mibeko"),
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        language.mwText(
                            "Prends connaissance des documents ci-dessous avant de poursuivre avec ton compte. Fenletix te le redemandera uniquement lorsqu’une de ces politiques sera mise à jour.",
                            "Review the documents below before continuing with your account. Fenletix will only ask again when one of these policies is updated.",
                            "Tala mikanda oyo ezali awa liboso ya kokoba kosalela compte na yo. Fenletix ekosenga yo lisusu kaka soki moko na mibeko oyo ebongwani.",
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )

                    for (status in documents) {
                        val id = status.documentVersionId
                        // Worked out per card on each recomposition from the single expandedId.
                        val expanded = expandedId == id
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(18.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
                        ) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .clickable { expandedId = if (expanded) null else id }
                                    .padding(14.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                            ) {
                                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(status.title, fontWeight = FontWeight.Bold)
                                        Text(status.version, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                        // A two-line preview appears only while the card is
                                        // collapsed and only when the content is not blank.
                                        status.contentText.takeIf { it.isNotBlank() }?.let {
                                            if (!expanded) Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 2)
                                        }
                                    }
                                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                        // A glyph shows the card's state: ⌃ when open, ⌄ when
                                        // closed.
                                        Text(if (expanded) "⌃" else "⌄", fontWeight = FontWeight.Bold)
                                    }
                                }
                                if (expanded) {
                                    Spacer(Modifier.height(4.dp))
                                    // When the content is blank, the title is shown again so an
                                    // open card is never empty.
                                    Text(status.contentText.ifBlank { status.title }, color = MaterialTheme.colorScheme.onSurfaceVariant)
                                    // The document address is shown as plain text styled like a
                                    // link; no click handler is attached to it.
                                    status.openDocumentUrl().takeIf { it.isNotBlank() }?.let { Text(it, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold) }
                                }
                            }
                        }
                    }

                    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)) {
                        Row(modifier = Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                            // Writes the shared confirmedState, which MandatoryTermsAcceptButton
                            // reads, so ticking the box here is seen by the accept step.
                            Checkbox(checked = isConfirmed, onCheckedChange = { isConfirmed = it })
                            Text(
                                language.mwText(
                                    "J’accepte les politiques Fenletix ci-dessus.",
                                    "I accept the Fenletix policies shown above.",
                                    "Nandimi mibeko ya Fenletix oyo etalisami awa likoló.",
                                ),
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }

                    // The message can come from a failed reload here or from the accept button,
                    // which writes the same errorState.
                    errorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                }

                // Outside the scrolling column, so the accept area stays visible while the
                // documents scroll.
                Surface(shadowElevation = 8.dp) {
                    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // The scope, repository and three states are passed by reference, so
                        // changes the button makes to submitting, error or confirmation show up on
                        // this screen at once.
                        MandatoryTermsAcceptButton(scope, repository, language, onAccepted, submittingState, errorState, confirmedState)
                        Text(
                            language.mwText(
                                "Politique de confidentialité • Conditions",
                                "Privacy Policy • Terms",
                                "Politique ya bomengo • Mibeko",
                            ),
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }
        }
    }
}

/** The document's page on the Fenletix site, in its language. */
private fun FenletixLegalDocumentStatus.openDocumentUrl(): String =
    "https://events-platform.example/legal/$languageCode/$documentCode"
