/*
 * Shows a modal bottom sheet where the user picks one of six fixed reasons, may add up to 800
 * characters of details, and submits a report about one event. Every visible text is built by
 * mwText from the language argument plus French, English and a third variant. The submit button
 * launches submitEventReport in the sheet's coroutine scope. It passes the busy, error and details
 * state holders, the repository, the chosen reason and the three optional context strings. While
 * busy is true, every input is disabled and dismiss requests are ignored.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.EventReportRepository
import com.fenletix.android.data.FenletixEvent
import kotlinx.coroutines.launch

/**
 * Each entry holds a snake_case key followed by three labels, read back as reason.fr, reason.en
 * and reason.ln at the chip. The list order is the order in which the chips appear.
 */
private val reportReasons = listOf(
    ReportReason("misleading_information", "Information trompeuse ou fausse", "Misleading or false information", "Sango ya lokuta to ya kobungisa"),
    ReportReason("fraud_or_scam", "Fraude ou arnaque", "Fraud or scam", "Fraude to arnaque"),
    ReportReason("inappropriate_content", "Contenu inapproprié", "Inappropriate content", "Contenu oyo ebongi te"),
    ReportReason("abusive_behavior", "Comportement abusif", "Abusive behavior", "Etamboli ya mabe"),
    ReportReason("duplicate_event", "Événement en double", "Duplicate event", "Evenement oyo ezongelami"),
    ReportReason("other", "Autre", "Other", "Mosusu"),
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EventReportSheet(
    language: String,
    event: FenletixEvent,
    onDismiss: () -> Unit,
    onSubmitted: () -> Unit,
    sourceSection: String? = null,
    recommendationRequestId: String? = null,
    algorithmVersion: String? = null,
) {
    // Remembered so that one repository instance is reused across recompositions of this sheet
    // instead of being rebuilt on every redraw.
    val repository = remember { EventReportRepository() }
    // This scope is tied to the sheet's place in composition. A report still being sent is
    // cancelled by Compose if the sheet leaves composition.
    val scope = rememberCoroutineScope()

    // Starts as null, so the submit button stays disabled until a chip is tapped. Tapping the
    // selected chip again sets the same value, so a reason cannot be cleared, only replaced.
    var selectedReason by remember { mutableStateOf<ReportReason?>(null) }
    // Kept as a holder as well as a delegate because the holder itself is passed to
    // submitEventReport. Writes made there show up here on the next recomposition.
    val detailsState = remember { mutableStateOf("") }
    var details by detailsState
    // This function only reads busy; it has no setter here. Any change to it comes through the
    // holder handed to submitEventReport.
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    // Like busy, this is only read here. A non-null value is shown in the error colour just above
    // the submit button.
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState

    // The sheet cannot be dismissed while a report is being sent.
    fun requestClose() {
        if (!busy) onDismiss()
    }

    // Swipe-down and outside taps both go through requestClose, so they are ignored while busy.
    // The Cancel button reaches onDismiss directly but is disabled while busy.
    ModalBottomSheet(onDismissRequest = ::requestClose) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                text = mwText(
                    language,
                    "Signaler cet événement",
                    "Report this event",
                    "Sala signalement mpo na evenement oyo",
                ),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )

            Text(
                text = mwText(
                    language,
                    "Ton signalement aide Fenletix à examiner les événements qui peuvent poser problème.",
                    "Your report helps Fenletix review events that may be problematic.",
                    "Signalement na yo esalisaka Fenletix kotala ba evenement oyo ekoki kozala na probleme.",
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            ElevatedCard(modifier = Modifier.fillMaxWidth()) {
                EventSummary(event = event)
            }

            Text(
                text = mwText(language, "Quel est le problème ?", "What is the problem?", "Probleme ezali nini?"),
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = mwText(language, "Choisis la raison principale.", "Choose the main reason.", "Pona ntina ya liboso."),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )

            // The chip is selected by comparing each list entry with selectedReason. Because
            // selectedReason is always one of these same list objects, exactly one chip or none is
            // highlighted.
            reportReasons.forEach { reason ->
                FilterChip(
                    selected = selectedReason == reason,
                    onClick = { selectedReason = reason },
                    label = {
                        Column(modifier = Modifier.padding(vertical = 8.dp)) {
                            Text(mwText(language, reason.fr, reason.en, reason.ln), fontWeight = FontWeight.SemiBold)
                        }
                    },
                    enabled = !busy,
                )
            }

            Text(
                text = mwText(language, "Ajouter des détails", "Add details", "Bakisa makambo"),
                fontWeight = FontWeight.Bold,
            )

            OutlinedTextField(
                value = details,
                onValueChange = { details = it.take(800) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
                label = {
                    Text(
                        mwText(
                            language,
                            "Détails optionnels",
                            "Optional details",
                            "Makambo ya esika te",
                        )
                    )
                },
                placeholder = {
                    Text(
                        mwText(
                            language,
                            "Explique brièvement le problème que tu as remarqué.",
                            "Briefly explain the problem you noticed.",
                            "Loba mokuse makambo oyo omonaki.",
                        )
                    )
                },
                supportingText = { Text("${details.length}/800") },
                minLines = 4,
            )

            // The privacy notice is shown only as text. Nothing in this function checks or strips
            // the details before they are submitted.
            Card(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = mwText(
                        language,
                        "Pour protéger les vendeurs et les participants, ne mets pas de nom complet, numéro de téléphone, adresse privée, numéro de carte, mot de passe ou tout autre renseignement privé.",
                        "To protect sellers and participants, do not include full names, phone numbers, private addresses, card numbers, passwords, or other private information.",
                        "Mpo na kobatela bato ya kosomba mpe bato ya kokende, lisolo mobimba te, nomero ya telefone te, adreese ya moto te, nomero ya kaate te, mot de passe te, mpe makambo mosusu ya nzoto.",
                    ),
                    modifier = Modifier.padding(12.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }

            error?.let { message ->
                Text(message, color = MaterialTheme.colorScheme.error)
            }

            // Enabled only when not busy and a reason is chosen. The early return below mainly
            // gives a non-null reason for the call.
            Button(
                onClick = {
                    val reason = selectedReason ?: return@Button
                    // The states stay locked until the request returns; on failure the reason and
                    // details are kept for a retry.
                    scope.launch {
                        // The optional sourceSection, recommendationRequestId and algorithmVersion
                        // are forwarded unchanged and may be null. The onSubmitted callback and
                        // the language are handed over too, so it is up to submitEventReport to
                        // decide when success is reported.
                        submitEventReport(
                            busyState, errorState, repository, event, reason, sourceSection,
                            recommendationRequestId, algorithmVersion, detailsState, onSubmitted, language,
                        )
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = !busy && selectedReason != null,
            ) {
                // While busy, a 20dp spinner replaces the label inside the 56dp button, so the
                // button keeps its height.
                if (busy) {
                    CircularProgressIndicator(
                        modifier = Modifier.width(20.dp).height(20.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text(
                        mwText(
                            language,
                            "Envoyer le signalement",
                            "Submit report",
                            "Tinda signalement",
                        )
                    )
                }
            }

            // Calls onDismiss directly rather than requestClose, relying on enabled = !busy for
            // the same lock.
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy,
            ) {
                Text(mwText(language, "Annuler", "Cancel", "Boya"))
            }
        }
    }
}

/**
 * Shows the event's title in bold, with the text from editorialLocation(event) below it in a
 * smaller, muted style.
 */
@Composable
private fun EventSummary(event: FenletixEvent) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(event.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(editorialLocation(event), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
