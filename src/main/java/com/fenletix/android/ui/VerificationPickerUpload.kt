/*
 * Uploads a document the user picked as verification evidence, then refreshes the verification
 * screen state. uploadPickedEvidence raises the uploading flag and reads the file through
 * readVerificationFile. It sends the file either against the current request or as pending
 * evidence, then passes every state holder to reload before lowering the flag. A read failure and
 * an upload failure both leave errorState holding the exception message, and neither stops the
 * reload.
 */
package com.fenletix.android.ui

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import androidx.compose.runtime.MutableState

import com.fenletix.android.data.FenletixPendingVerificationEvidence
import com.fenletix.android.data.FenletixVerificationEvidence
import com.fenletix.android.data.FenletixVerificationRequest
import com.fenletix.android.data.VerificationRepository

suspend fun uploadPickedEvidence(
    uploadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    context: Context,
    uri: Uri,
    repository: VerificationRepository,
    currentState: MutableState<FenletixVerificationRequest?>,
    evidenceTypeState: MutableState<String>,
    loadingState: MutableState<Boolean>,
    evidenceState: MutableState<List<FenletixVerificationEvidence>>,
    pendingState: MutableState<List<FenletixPendingVerificationEvidence>>,
    legalNameState: MutableState<String>,
    roleState: MutableState<String>,
    countryState: MutableState<String>,
    organizationState: MutableState<String>,
    websiteState: MutableState<String>,
    socialState: MutableState<String>,
    noteState: MutableState<String>,
    applicantTypeState: MutableState<String>,
    authorityState: MutableState<Boolean>,
    privacyState: MutableState<Boolean>
) {
    setUploading(uploadingState, true)
    // Cleared first so that a message from an earlier attempt does not outlive this one; only a
    // new failure below sets it again.
    setError(errorState, null)
    runCatching { readVerificationFile(context, uri) }
        .fold(
            onSuccess = { file ->
                runCatching {
                    // Without a current request (or no evidence returned) the file is kept as pending evidence
                    currentRequest(currentState)?.let { request ->
                        repository.uploadEvidence(
                            request.id,
                            evidenceType(evidenceTypeState),
                            file.bytes,
                            file.name,
                            file.extension,
                            file.contentType
                        )
                    } ?: repository.uploadPendingEvidence(
                        evidenceType(evidenceTypeState),
                        file.bytes,
                        file.name,
                        file.extension,
                        file.contentType
                    )
                }.onFailure { setError(errorState, it.message) }
            },
            onFailure = { setError(errorState, it.message) }
        )
    // Runs after both success and failure, so evidence and form fields are loaded again whatever
    // happened; uploadingState stays true until this returns.
    reload(
        loadingState,
        errorState,
        repository,
        currentState,
        evidenceState,
        pendingState,
        legalNameState,
        roleState,
        countryState,
        organizationState,
        websiteState,
        socialState,
        noteState,
        applicantTypeState,
        authorityState,
        privacyState
    )
    setUploading(uploadingState, false)
}

private fun setUploading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun currentRequest(state: MutableState<FenletixVerificationRequest?>) = state.value

private fun evidenceType(state: MutableState<String>) = state.value

/** The picked file's bytes, its name as the provider gives it (else the link's last segment) and type. */
private fun readVerificationFile(context: Context, uri: Uri): VerificationPickedFile {
    val resolver = context.contentResolver
    // The fallback name is the link's last path segment, or "document" when there is none. It is
    // kept when the query returns null, finds no row or gives a null display name.
    var name = uri.lastPathSegment ?: "document"
    resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { if (it.moveToFirst()) it.getString(0)?.let { shown -> name = shown } }
    // The whole file is read into memory. A null stream throws here, and that message reaches
    // errorState through the caller's onFailure branch.
    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: error("The selected file cannot be read.")
    // The extension is the text after the last dot, so "scan.final.pdf" gives "pdf" and a name
    // without a dot gives no extension; an unknown type falls back to generic binary.
    return VerificationPickedFile(bytes, name, name.substringAfterLast('.', ""), resolver.getType(uri) ?: "application/octet-stream")
}
