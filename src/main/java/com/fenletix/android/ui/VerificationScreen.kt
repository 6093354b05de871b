/*
 * Lets the user apply for profile certification and manage the evidence files. All state lives in
 * holders kept in VerificationScreen and passed into suspend helpers launched in its coroutine
 * scope. reload fetches the active request: when one exists, its evidence is loaded and its fields
 * overwrite the form; when none exists, the pending evidence is loaded instead. The request's
 * status decides what can change. The form fields, applicant chips, uploads and deletions are
 * enabled only with no request, a draft or needs_more_info. The create, save, submit, upload and
 * delete helpers receive the holders that reload fills, and the draft cancel path calls reload
 * itself after its repository call.
 */
package com.fenletix.android.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixPendingVerificationEvidence
import com.fenletix.android.data.FenletixVerificationEvidence
import com.fenletix.android.data.FenletixVerificationRequest
import com.fenletix.android.data.VerificationRepository
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonPrimitive

/**
 * The certification request: the user's active request and its status, the application form, and
 * the evidence files. Without a request the files wait as pending evidence and sending creates and
 * submits the request; a draft, or a request sent back for more information, can be saved, submitted
 * again, and a draft cancelled.
 */
@Composable
fun VerificationScreen(language: String) {
    // Kept across recompositions and shared by every repository call below.
    val repo = remember { VerificationRepository() }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val sending = remember { mutableStateOf(false) }
    val uploading = remember { mutableStateOf(false) }
    val current = remember { mutableStateOf<FenletixVerificationRequest?>(null) }
    val evidence = remember { mutableStateOf<List<FenletixVerificationEvidence>>(emptyList()) }
    val pending = remember { mutableStateOf<List<FenletixPendingVerificationEvidence>>(emptyList()) }
    val legalName = remember { mutableStateOf("") }
    val role = remember { mutableStateOf("") }
    val country = remember { mutableStateOf("") }
    val organization = remember { mutableStateOf("") }
    val website = remember { mutableStateOf("") }
    val social = remember { mutableStateOf("") }
    val note = remember { mutableStateOf("") }
    // A new application starts as artist. reload replaces this only when the request has an
    // applicant type.
    val applicantType = remember { mutableStateOf("artist") }
    val authority = remember { mutableStateOf(false) }
    val privacy = remember { mutableStateOf(false) }
    val evidenceType = remember { mutableStateOf("identity") }
    // Binds reload to this screen's holders, so the first load and the cancel path refresh the
    // same state.
    suspend fun reload() =
        reload(loading, error, repo, current, evidence, pending, legalName, role, country, organization, website, social, note, applicantType, authority, privacy)
    // Runs once when the screen enters composition; a recomposition does not reload.
    LaunchedEffect(Unit) { reload() }
    // A cancelled picker returns null and starts nothing. The upload helper gets the evidenceType
    // holder and the same form holders that reload takes.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) scope.launch {
            uploadPickedEvidence(uploading, error, context, uri, repo, current, evidenceType, loading, evidence, pending, legalName, role, country, organization, website, social, note, applicantType, authority, privacy)
        }
    }
    // Read once per composition, so every check below sees the same request.
    val request = current.value
    // Only a new application, a draft, or a request sent back for more information can change.
    val editable = request == null || request.status in setOf("draft", "needs_more_info")
    // One row a file: its id, evidence type and file name.
    val rows = request?.let {
        // For a saved request, the name comes from the evidence metadata's file_name entry,
        // falling back to the storage path or an empty string. Pending files use their own
        // file_name entry or storage path.
        evidence.value.map { e -> Triple(e.id, e.evidenceType, e.metadata["file_name"]?.jsonPrimitive?.content ?: e.storagePath.orEmpty()) }
    } ?: pending.value.map { p -> Triple(p.id, p.evidenceType, p.metadata["file_name"] ?: p.storagePath) }
    // Website, social links and note are optional. For example, with all four named fields filled
    // but privacy unchecked, complete is false and the create, save and submit buttons stay
    // disabled.
    val complete = listOf(organization, legalName, role, country).all { it.value.isNotBlank() } && authority.value && privacy.value

    // imePadding together with the scroll lets the lower fields move up above the keyboard.
    Column(
        Modifier.fillMaxSize().imePadding().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(mwText(language, "Demande de certification", "Certification request", "Bosengi ya certification"), fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Text(
            mwText(language, "Faites certifier votre profil d’artiste, d’organisateur ou d’organisation.", "Get your artist, organizer or organization profile certified.", "Salá ete profil na yo ya artiste, organisateur to organisation endimama."),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
        // The decision note shows under the status whenever the request has one, whatever its
        // status.
        request?.let {
            Text(verificationStatus(language, it.status), fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            it.decisionNote?.let { decision -> Text(decision) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            listOf(
                "artist" to mwText(language, "Artiste", "Artist", "Artiste"),
                "organizer" to mwText(language, "Organisateur", "Organizer", "Organisateur"),
                "organization" to mwText(language, "Organisation", "Organization", "Organisation"),
            ).forEach { (value, label) ->
                FilterChip(applicantType.value == value, { applicantType.value = value }, { Text(label) }, enabled = editable)
            }
        }
        // Each pair binds a field to its own holder. Typing writes straight into that holder, and
        // a later reload overwrites it from the request.
        listOf(
            organization to mwText(language, "Nom du profil ou de l’organisation", "Profile or organization name", "Nkombo ya profil to ya organisation"),
            legalName to mwText(language, "Votre nom légal", "Your legal name", "Nkombo na yo ya mibeko"),
            role to mwText(language, "Votre rôle", "Your role", "Mosala na yo"),
            country to mwText(language, "Pays (code, ex. CD)", "Country (code, e.g. CD)", "Mboka (code, ndakisa CD)"),
            website to mwText(language, "Site officiel", "Official website", "Site officiel"),
            social to mwText(language, "Réseaux sociaux (séparés par des virgules)", "Social links (comma separated)", "Ba réseaux sociaux (na virgule)"),
            note to mwText(language, "Note pour l’équipe", "Note for the team", "Liloba mpo na ekipi"),
        ).forEach { (state, label) ->
            OutlinedTextField(state.value, { state.value = it }, Modifier.fillMaxWidth(), enabled = editable, label = { Text(label) })
        }
        listOf(
            authority to mwText(language, "Je suis autorisé(e) à représenter ce profil.", "I am authorized to represent this profile.", "Nazali na ndingisa ya komonisa profil oyo."),
            privacy to mwText(language, "J’accepte le traitement de mes documents pour cette vérification.", "I agree to my documents being processed for this review.", "Nandimi ete mikanda na ngai etalelama mpo na botali oyo."),
        ).forEach { (state, label) ->
            Row(
                Modifier.fillMaxWidth().toggleable(state.value, enabled = editable) { state.value = it },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // onCheckedChange is null, so the checkbox takes no taps itself. The toggleable
                // row handles them, which makes the whole row the touch target.
                Checkbox(state.value, null, enabled = editable)
                Text(label)
            }
        }
        Text(mwText(language, "Justificatifs", "Evidence", "Bilembo"), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The controls for choosing a type and adding a file appear only while editable. Existing
        // rows still show below, but without delete buttons.
        if (editable) {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // These chips are never disabled. They only set the type used by the next upload.
                listOf(
                    "identity" to mwText(language, "Identité", "Identity", "Identité"),
                    "official_document" to mwText(language, "Document officiel", "Official document", "Mokanda ya leta"),
                    "press_or_media" to mwText(language, "Presse", "Press", "Presse"),
                ).forEach { (value, label) ->
                    FilterChip(evidenceType.value == value, { evidenceType.value = value }, { Text(label) })
                }
            }
            // The document picker is limited to images and PDF files. The button is disabled while
            // an upload runs.
            OutlinedButton({ picker.launch(arrayOf("image/*", "application/pdf")) }, enabled = !uploading.value) {
                EvidenceUploadStatusIcon(uploading.value)
                Text(mwText(language, "Ajouter un fichier", "Add a file", "Bakisa fichier"))
            }
        }
        rows.forEach { row ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                EvidenceTypeIcon(row.second)
                Text(row.third, Modifier.weight(1f))
                // Delete passes the whole row, so the helper gets the file's id. Like Add, it is
                // disabled during an upload.
                if (editable) IconButton({
                    scope.launch { deleteVerificationRow(uploading, current, pending, row, repo, evidence, loading, error, legalName, role, country, organization, website, social, note, applicantType, authority, privacy) }
                }, enabled = !uploading.value) {
                    Icon(Icons.Default.Delete, mwText(language, "Retirer ${row.third}", "Remove ${row.third}", "Longola ${row.third}"))
                }
            }
        }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // With no request, sending goes to the create helper together with the pending files. An
        // editable request gets Save and Submit instead, and a draft also gets Cancel.
        if (request == null) {
            Button(
                { scope.launch { createVerificationSubmission(sending, error, organization, applicantType, legalName, role, country, authority, privacy, pending, website, social, note, repo, loading, current, evidence) } },
                Modifier.fillMaxWidth(),
                enabled = !sending.value && !uploading.value && complete,
            ) { Text(mwText(language, "Envoyer la demande", "Send the request", "Tinda bosengi")) }
        } else if (editable) {
            OutlinedButton(
                { scope.launch { updateVerificationSubmission(request, sending, organization, applicantType, legalName, role, country, authority, privacy, website, social, note, repo, error, loading, current, evidence, pending) } },
                Modifier.fillMaxWidth(),
                enabled = !sending.value && !uploading.value && complete,
            ) { Text(mwText(language, "Enregistrer", "Save", "Bomba")) }
            Button(
                { scope.launch { submitVerification(sending, repo, request, error, loading, current, evidence, pending, legalName, role, country, organization, website, social, note, applicantType, authority, privacy) } },
                Modifier.fillMaxWidth(),
                enabled = !sending.value && !uploading.value && complete,
            ) { Text(mwText(language, "Soumettre", "Submit", "Tinda")) }
            // Cancel is offered only for a draft, not for needs_more_info. It stays enabled during
            // an upload.
            if (request.status == "draft") TextButton(
                {
                    scope.launch {
                        // sending is set before the call and cleared only after reload, so the
                        // save, submit and cancel buttons stay disabled for the whole round trip.
                        sending.value = true
                        // A failed cancel shows its message but still reloads, so the screen shows
                        // the request as the repository now reports it.
                        runCatching { repo.cancel(request.id) }.onFailure { setError(error, it.message) }
                        reload()
                        sending.value = false
                    }
                },
                Modifier.fillMaxWidth(),
                enabled = !sending.value,
            ) { Text(mwText(language, "Annuler la demande", "Cancel the request", "Longola bosengi")) }
        }
    }
}

/**
 * Known statuses get a translated label. Any other status is shown with underscores turned into
 * spaces, so a_b shows as a b.
 */
private fun verificationStatus(language: String, status: String) = when (status) {
    "draft" -> mwText(language, "Brouillon", "Draft", "Brouillon")
    "submitted" -> mwText(language, "Demande envoyée", "Request sent", "Bosengi etindami")
    "under_review" -> mwText(language, "En cours d’examen", "Under review", "Ezali kotalelama")
    "needs_more_info" -> mwText(language, "Informations demandées", "More information needed", "Basengi makambo mosusu")
    "approved" -> mwText(language, "Profil certifié", "Profile certified", "Profil endimami")
    else -> status.replace('_', ' ')
}

/**
 * Sets the message the screen shows in the error color; null hides it.
 */
internal fun setError(state: MutableState<String?>, message: String?) {
    state.value = message
}

/**
 * Loads the active request and its evidence, or the pending evidence when there is none, and
 * fills the form from the request. The error is left as the caller set it.
 */
internal suspend fun reload(
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    repo: VerificationRepository,
    current: MutableState<FenletixVerificationRequest?>,
    evidence: MutableState<List<FenletixVerificationEvidence>>,
    pending: MutableState<List<FenletixPendingVerificationEvidence>>,
    legalName: MutableState<String>,
    role: MutableState<String>,
    country: MutableState<String>,
    organization: MutableState<String>,
    website: MutableState<String>,
    social: MutableState<String>,
    note: MutableState<String>,
    applicantType: MutableState<String>,
    authority: MutableState<Boolean>,
    privacy: MutableState<Boolean>,
) {
    // Set first, so the progress bar shows during the repository calls.
    loading.value = true
    // A failure partway keeps the values already assigned. For example, current can hold the new
    // request while evidence still has its old list.
    runCatching {
        val request = repo.active()
        current.value = request
        // Evidence is fetched only for an existing request. With no request the list becomes
        // empty.
        evidence.value = request?.let { repo.evidence(it.id) }.orEmpty()
        // Pending evidence is used only when there is no request and is emptied once one exists,
        // so the rows never mix the two lists.
        pending.value = if (request == null) repo.pendingEvidence() else emptyList()
        // Each reload overwrites unsaved edits with the request's values. With no request, the
        // fields keep what was typed.
        request?.let {
            legalName.value = it.applicantLegalName.orEmpty()
            role.value = it.applicantRoleTitle.orEmpty()
            country.value = it.applicantCountryCode.orEmpty()
            organization.value = it.organizationName.orEmpty()
            website.value = it.websiteUrl.orEmpty()
            // Links are joined with a comma and a space, the separation the social field's label
            // asks for.
            social.value = it.socialLinks.joinToString(", ")
            note.value = it.applicantNote.orEmpty()
            // A null applicant type keeps the chip the user last chose.
            applicantType.value = it.applicantType ?: applicantType.value
            authority.value = it.authorityAttested
            privacy.value = it.privacyConsent
        }
    }.onFailure { setError(error, it.message) }
    // Reached after both success and failure, so the progress bar clears either way.
    loading.value = false
}
