/*
 * Shows a bottom sheet where the user records a payment against a booking: a transfer name, a
 * transaction reference and an optional image chosen in the system photo picker. A picked image is
 * handed, with the selected-proof and error state holders, to pickPaymentProof in the composable's
 * coroutine scope, so the sheet redraws with the file name or an error. Submitting sends the
 * fields and the snapshotted image to PaymentProofRepository.submit, then reports the returned
 * proof through onSubmitted or turns the failure message into display text with paymentError.
 * readProof loads a picked image's name, MIME type and bytes on the IO dispatcher and rejects
 * files above a byte limit, and amount formats the booking's expected amount.
 */
package com.fenletix.android.ui

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixPaymentProof
import com.fenletix.android.data.PaymentProofRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentSubmissionSheet(
    language: String,
    event: FenletixEvent,
    booking: FenletixBooking,
    onSubmitted: (FenletixPaymentProof) -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Remembered without keys, so one repository instance serves the sheet for as long as it stays
    // in the composition.
    val repository = remember { PaymentProofRepository() }
    var provider by remember { mutableStateOf("") }
    var reference by remember { mutableStateOf("") }
    // The state object itself is kept, not only a delegate, because pickPaymentProof receives it
    // and writes the picked image from outside this composable.
    val selectedProofState = remember { mutableStateOf<SelectedProof?>(null) }
    val selectedProof by selectedProofState
    // Kept as an object so PaymentSubmitButtonContent can read the in-flight flag directly instead
    // of receiving a plain Boolean.
    val submittingState = remember { mutableStateOf(false) }
    var submitting by submittingState
    // Kept as an object so pickPaymentProof can report a failure to read or accept the picked
    // image.
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val picker = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) {
            // The uri is null when the user cancels the picker; nothing is launched then, so an
            // earlier selection and its label stay in place.
            scope.launch { pickPaymentProof(context, uri, repository, selectedProofState, errorState, language) }
        }
    }
    // Submitting needs a non-blank transfer name plus either a reference or an image. For example,
    // provider "X" with a blank reference and no image gives false, and picking an image turns it
    // true. A provider of only spaces never qualifies.
    val canSubmit = provider.isNotBlank() &&
        (reference.isNotBlank() || selectedProof != null)

    // Swiping the sheet away or tapping outside it calls onClose; a successful submission only
    // calls onSubmitted and does not close the sheet itself.
    ModalBottomSheet(onDismissRequest = onClose) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp)
                .padding(bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                mwText(language, "Paiement", "Payment", "Kofuta"),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            ElevatedCard(Modifier.fillMaxWidth()) {
                Text(
                    mwText(
                        language,
                        "Les preuves sont v\u00e9rifi\u00e9es par l\u2019organisateur sous forme de demande.",
                        "Proof is reviewed by the organizer as a request.",
                        "Bopemi etali te. Motindo etali motuya ya mosu\u00e1ni kaka.",
                    ),
                    modifier = Modifier.padding(16.dp),
                )
            }
            ElevatedCard(Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(booking.friendlyBookingCode, fontWeight = FontWeight.Bold)
                    Text(event.title)
                    Text(
                        mwText(
                            language,
                            "Montant annonc\u00e9: ${amount(booking, language)}",
                            "Stated amount: ${amount(booking, language)}",
                            "Talo ebombami: ${amount(booking, language)}",
                        ),
                    )
                }
            }
            ElevatedCard(Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        mwText(language, "Directives", "Payment instructions", "Malako ya kofuta"),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    Text(
                        mwText(
                            language,
                            "Suivez les directives puis joignez une r\u00e9f\u00e9rence ou une preuve.",
                            "Follow the instructions, then add a reference or proof.",
                            "Landa malako, bobakisa r\u00e9f\u00e9rence to preuve.",
                        ),
                    )
                }
            }
            ElevatedCard(Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    Text(
                        mwText(language, "Preuve de paiement", "Payment proof", "Bopemi ya kofuta"),
                        style = MaterialTheme.typography.titleMedium,
                    )
                    OutlinedTextField(
                        value = provider,
                        onValueChange = { provider = it },
                        label = { Text(mwText(language, "Transfert choisi", "Selected transfer", "Komema esalemaka")) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = reference,
                        onValueChange = { reference = it },
                        label = { Text(mwText(language, "R\u00e9f\u00e9rence de transfert", "Transaction reference", "R\u00e9f\u00e9rence ya kofuta")) },
                        modifier = Modifier.fillMaxWidth(),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Next,
                            keyboardType = KeyboardType.Text,
                        ),
                    )
                }
            }
            ElevatedCard(Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    OutlinedButton(
                        onClick = {
                            picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                        },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        Icon(Icons.Default.AttachFile, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        // Once an image is picked, the button shows its display name, which falls
                        // back to "proof" in readProof when the provider gives none.
                        Text(
                            selectedProof?.name
                                ?: mwText(language, "Joindre une image", "Attach an image", "Kanga elembo"),
                        )
                    }
                }
            }
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(
                onClick = {
                    scope.launch {
                        // Setting this first disables the button through its enabled flag, so
                        // repeated taps cannot start a second submission while one is running.
                        submitting = true
                        // Clears a message left by an earlier failure or by the image picker, so
                        // only the outcome of this attempt is shown.
                        error = null
                        runCatching {
                            // Snapshot the picked image once, so a new pick made while the upload
                            // is running cannot change which bytes or type are sent. The
                            // repository uploads the image, if any, before it submits the proof,
                            // and removes it again if the submission fails.
                            val proof = selectedProof
                            // The amount and currency claimed are taken from the booking as
                            // stated, since the sheet has no amount field for the user to edit.
                            repository.submit(
                                booking = booking,
                                provider = provider,
                                transactionReference = reference,
                                proofBytes = proof?.bytes,
                                proofMimeType = proof?.mimeType,
                                amountClaimed = booking.amountExpected,
                                currency = booking.currency,
                            )
                        }.onSuccess { proof ->
                            onSubmitted(proof)
                        }.onFailure {
                            // A failure with a null or empty message becomes blank, which
                            // paymentError maps to the generic "unable to submit" text.
                            error = paymentError(language, it.message.orEmpty())
                        }
                        // Runs after both outcomes because runCatching turns a thrown failure into
                        // a result; on success onSubmitted has already run before the button is
                        // re-enabled.
                        submitting = false
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp),
                enabled = canSubmit && !submitting,
            ) {
                // The child reads submittingState itself, so its label follows the in-flight flag
                // as it changes.
                PaymentSubmitButtonContent(language, submittingState)
            }
            Row(verticalAlignment = Alignment.Top) {
                Icon(Icons.Default.Shield, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text(
                    mwText(
                        language,
                        "Fenletix conserve les informations soumises et une copie des directives de paiement pour la v\u00e9rification et les \u00e9ventuels litiges.",
                        "Fenletix keeps the submitted information and a copy of the payment instructions for verification and potential disputes.",
                        "Fenletix ebombaka makambo oyo otindi mpe copie ya malako ya kofuta mpo na v\u00e9rification.",
                    ),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
    }
}

/**
 * Loads a picked image on the IO dispatcher and returns its display name, MIME type and full
 * bytes, throwing with a code string when the stream cannot be opened or the file is over max
 * bytes.
 */
internal suspend fun readProof(
    context: Context,
    uri: Uri,
    max: Int,
): SelectedProof = withContext(Dispatchers.IO) {
    // Reads column 0 of the first row; a null cursor, an empty result or a null name all fall back
    // to "proof". use closes the cursor in every case.
    val name = context.contentResolver.query(
        uri,
        arrayOf(OpenableColumns.DISPLAY_NAME),
        null,
        null,
        null,
    )?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null } ?: "proof"
    // When the resolver reports no type, the image is labelled image/jpeg whatever its real
    // format.
    val type = context.contentResolver.getType(uri) ?: "image/jpeg"
    // readBytes pulls the whole stream into memory; a null stream from the resolver ends the read
    // with UNABLE_TO_READ_PHOTO.
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: throw IllegalStateException("UNABLE_TO_READ_PHOTO")
    // The size is checked only after the full file is in memory. The limit is
    // repository.maximumFileSize, compared against the byte count.
    if (bytes.size > max) throw IllegalArgumentException("PAYMENT_PROOF_TOO_LARGE")
    // A file of exactly max bytes passes the check above, since only a strictly larger size is
    // rejected.
    SelectedProof(name, type, bytes)
}

/**
 * Formats the booking's expected amount for display, or returns the localized "unavailable" text
 * when no amount is set.
 */
private fun amount(booking: FenletixBooking, language: String): String {
    val value = booking.amountExpected
        ?: return mwText(language, "Indisponible", "Unavailable", "Ezali te")
    // Whole values drop the decimals and others keep two: 2500.0 gives "2500" and 12.5 gives
    // "12.50". The two-decimal form uses the device's default locale, so the separator can be a
    // comma.
    val label = if (value % 1.0 == 0.0) value.toInt().toString() else "%.2f".format(value)
    // The currency is uppercased, so 12.5 with "usd" shows "12.50 USD"; a null currency leaves the
    // number followed by a single space.
    return "$label ${booking.currency?.uppercase().orEmpty()}"
}

/**
 * Maps an error message to text for the user by looking for known codes anywhere in it, so a code
 * wrapped in a longer server or exception message still matches. Branches are tried in order and
 * the first match wins.
 */
internal fun paymentError(language: String, raw: String): String {
    return when {
        // PAYMENT_PROOF_TOO_LARGE is also the message readProof throws, so an oversized pick
        // reaching this function gets this text.
        raw.contains("PAYMENT_PROOF_TOO_LARGE") -> mwText(
            language,
            "L\u2019image d\u00e9passe 10 Mo.",
            "The image exceeds 10 MB.",
            "Elilingi eleki 10 Mo.",
        )
        raw.contains("PAYMENT_EVIDENCE_REQUIRED") -> mwText(
            language,
            "Ajoute une r\u00e9f\u00e9rence ou une preuve de paiement.",
            "Add a transaction reference or payment proof.",
            "Bakisa r\u00e9f\u00e9rence to preuve ya kofuta.",
        )
        raw.contains("BOOKING_NOT_AWAITING_PAYMENT") -> mwText(
            language,
            "Cette r\u00e9servation n\u2019attend plus de paiement.",
            "This booking is no longer awaiting payment.",
            "R\u00e9servation oyo ezali kozela paiement lisusu te.",
        )
        // Only a message with no visible characters reaches this generic text; any unmatched
        // non-blank message is shown unchanged by the else branch.
        raw.isBlank() -> mwText(
            language,
            "Impossible de soumettre le paiement.",
            "Unable to submit payment.",
            "Paiement ekoki kotindama te.",
        )
        else -> raw
    }
}
