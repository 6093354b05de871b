/*
 * Shows an organizer the payment proofs still waiting for review, and lets them approve or reject
 * each one or open its image. The screen keeps every piece of state in remembered MutableState
 * holders. It passes those holders to plain helpers (the list builder, reload, openProof and the
 * approve job), which read and write them outside composition. Data flows from repository into
 * reviewsState through reload, and the list is rebuilt from it. A card's buttons only set a target
 * or start a proof fetch. The dialogs below the list send the decision to the repository, show the
 * outcome and reload. The shared reviewing flag locks every card and dialog button while an
 * approve or reject request runs.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixBooking
import com.fenletix.android.data.FenletixOrganizerPaymentReview
import com.fenletix.android.data.FenletixRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The `by` delegates further down are local shorthands over the same holders the helpers receive,
 * so `reviewing = true` here and `reviewingState.value = true` in a helper change one value. The
 * state is kept with remember, not rememberSaveable, so it lasts across recomposition but is
 * rebuilt whenever the screen re-enters composition.
 */
@Composable
fun OrganizerPaymentsScreen(
    language: String,
    repository: FenletixRepository
) {
    // Coroutines started from click handlers run in this scope and are cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // The list starts empty, but loadingState starts true, so the empty-state item is not shown
    // before the first load finishes.
    val reviewsState = remember { mutableStateOf<List<FenletixOrganizerPaymentReview>>(emptyList()) }
    // Starting at true makes the first frame show the spinner, because the empty-state item also
    // needs loading to be false.
    val loadingState = remember { mutableStateOf(true) }
    // This flag is true while an approve or reject request is in flight. It disables the buttons
    // on every card and in both decision dialogs, and it blocks dismissing those dialogs.
    val reviewingState = remember { mutableStateOf(false) }
    // This holds the id of the proof whose signed URL is being fetched, or null when no fetch is
    // running. Only the card with that id shows progress and disables its proof button.
    val proofLoadingId = remember { mutableStateOf<String?>(null) }
    // A non-null value opens the proof viewer, and the viewer's close callback clears it.
    val proofViewerState = remember { mutableStateOf<Pair<String, String>?>(null) } // url to eventTitle
    // This error text is shown as a list item above the cards. A failed reload or a failed proof
    // fetch sets it. A successful reload, or the start of a new proof fetch, clears it.
    val errorState = remember { mutableStateOf<String?>(null) }
    // A card's approve button sets this, and a non-null value shows the approve confirmation
    // dialog.
    val approveTargetState = remember { mutableStateOf<FenletixOrganizerPaymentReview?>(null) }
    // A card's reject button sets this, and a non-null value shows the reason dialog.
    val rejectTargetState = remember { mutableStateOf<FenletixOrganizerPaymentReview?>(null) }
    // This is the text typed in the reject dialog. It is emptied after each reject attempt,
    // whatever the outcome.
    val rejectionReasonState = remember { mutableStateOf("") }
    // A non-null value shows the result dialog. Its OK button or dismissal clears it.
    val resultMessageState = remember { mutableStateOf<String?>(null) }
    var reviewing by reviewingState
    var proofViewer by proofViewerState
    var approveTarget by approveTargetState
    var rejectTarget by rejectTargetState
    var rejectionReason by rejectionReasonState
    var resultMessage by resultMessageState

    // The Unit key runs the first load once each time the screen enters composition. Recomposition
    // does not refetch, and neither does a change of language.
    LaunchedEffect(Unit) { reload(loadingState, repository, reviewsState, errorState) }

    // The content builder is rebuilt on every recomposition, so the list items reflect the current
    // values of the holders passed in.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        content = OrganizerPaymentsLazyContent(
            language, loadingState, errorState, reviewsState, scope, repository, reviewingState, proofLoadingId,
            proofViewerState, approveTargetState, rejectTargetState, rejectionReasonState,
        ),
    )

    // Approve confirmation dialog
    approveTarget?.let { target ->
        AlertDialog(
            onDismissRequest = { if (!reviewing) approveTarget = null },
            title = { Text(mwText(language, "Approuver ce paiement ?", "Approve this payment?", "Ondima lifuti oyo?")) },
            text = {
                Text(
                    mwText(
                        language,
                        "Vérifie réellement la réception du paiement avant d’approuver.",
                        "Verify that the payment was actually received before approving.",
                        "Tala malamu soki mbongo ekoti liboso ya kondima."
                    )
                )
            },
            confirmButton = {
                Button(
                    enabled = !reviewing,
                    onClick = {
                        // While running, this disables both dialogs' buttons, blocks their
                        // dismissal and disables every card's buttons until the request ends. A
                        // refused approval closes the confirmation and shows its error above the
                        // list.
                        scope.launch {
                            // The job is built from the state holders and invoked at once with
                            // `()`, inside the launched coroutine.
                            ApprovePaymentJob(
                                reviewingState, repository, target, language, resultMessageState, approveTargetState,
                                loadingState, reviewsState, errorState,
                            )()
                        }
                    },
                    content = { ApproveButtonLabel(language)(this) },
                )
            },
            dismissButton = {
                TextButton(
                    enabled = !reviewing,
                    onClick = { approveTarget = null },
                    content = { CancelButtonLabel(language)(this) },
                )
            }
        )
    }

    // Reject reason dialog
    rejectTarget?.let { target ->
        AlertDialog(
            onDismissRequest = { if (!reviewing) rejectTarget = null },
            title = { Text(mwText(language, "Refuser le paiement", "Reject payment", "Boyá lifuti")) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each visible text here is passed to mwText together with language, with one
                    // variant per supported language.
                    Text(
                        mwText(
                            language,
                            "Pourquoi refusez-vous ce paiement ?",
                            "Why are you rejecting this payment?",
                            "Mpo na nini ozali koboya lifuti oyo?"
                        )
                    )
                    // Only the trimmed content is checked, and only to enable the confirm button.
                    // A reason made of spaces alone keeps that button disabled.
                    OutlinedTextField(
                        value = rejectionReason,
                        onValueChange = { rejectionReason = it },
                        label = { Text(mwText(language, "Motif", "Reason", "Likambo")) },
                        modifier = Modifier.fillMaxWidth(),
                        minLines = 3
                    )
                }
            },
            confirmButton = {
                Button(
                    enabled = rejectionReason.trim().isNotEmpty() && !reviewing,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error
                    ),
                    onClick = {
                        scope.launch {
                            // This is set before the request starts, so after the next
                            // recomposition this dialog, the approve dialog and every card's
                            // buttons are locked.
                            reviewing = true
                            runCatching {
                                // The reason is sent exactly as typed, without trimming. For
                                // example, "  late " reaches the repository with its spaces,
                                // although the button's enabled check used the trimmed text.
                                repository.rejectPaymentProof(target.proof.id, rejectionReason)
                            }.onSuccess {
                                // A success is reported in the result dialog rather than in the
                                // list's error item.
                                resultMessage = mwText(
                                    language,
                                    "Paiement refusé. Le client a été notifié.",
                                    "Payment rejected. The customer has been notified.",
                                    "Lifuti eboyami. Mokeli atindelami liyebisi."
                                )
                                // The dialog closes and the reason is cleared before the reload.
                                // The reload suspends, so reviewing stays true until the refreshed
                                // list has arrived.
                                rejectTarget = null
                                rejectionReason = ""
                                reload(loadingState, repository, reviewsState, errorState)
                            }.onFailure {
                                // A failed rejection is reported only through the result dialog.
                                // errorState is left untouched, and the list is not reloaded.
                                resultMessage = mwText(
                                    language,
                                    "Impossible de refuser ce paiement.",
                                    "Unable to reject this payment.",
                                    "Tokoki te koboya lifuti oyo."
                                )
                                // The dialog closes and the typed reason is discarded even on
                                // failure, so a retry starts from an empty reason.
                                rejectTarget = null
                                rejectionReason = ""
                            }
                            // This runs after either branch, including the reload on success, and
                            // unlocks all buttons again.
                            reviewing = false
                        }
                    }
                ) {
                    Text(mwText(language, "Refuser", "Reject", "Boya"))
                }
            },
            dismissButton = {
                TextButton(
                    enabled = !reviewing,
                    onClick = { rejectTarget = null },
                    content = { CancelButtonLabel(language)(this) },
                )
            }
        )
    }

    // Result alert
    resultMessage?.let { message ->
        AlertDialog(
            onDismissRequest = { resultMessage = null },
            confirmButton = {
                TextButton(onClick = { resultMessage = null }) {
                    Text("OK")
                }
            },
            title = { Text(mwText(language, "Terminé", "Done", "Esili")) },
            text = { Text(message) }
        )
    }

    // The pair is destructured into the signed URL and the event title that openProof stored.
    proofViewer?.let { (url, title) ->
        PremiumPaymentProofViewer(
            language,
            url,
            title,
            { proofViewer = null }
        )
    }
}

/**
 * The list: header, progress, error, the empty state, then a card per pending proof. The cards'
 * buttons only record the target or open the proof; the dialogs of the screen do the rest.
 */
internal fun organizerPaymentsLazyContent(
    language: String,
    loadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    reviewsState: MutableState<List<FenletixOrganizerPaymentReview>>,
    scope: CoroutineScope,
    repository: FenletixRepository,
    reviewingState: MutableState<Boolean>,
    proofLoadingId: MutableState<String?>,
    proofViewer: MutableState<Pair<String, String>?>,
    approveTarget: MutableState<FenletixOrganizerPaymentReview?>,
    rejectTarget: MutableState<FenletixOrganizerPaymentReview?>,
    rejectionReason: MutableState<String>,
    listScope: LazyListScope,
) = with(listScope) {
    // Both values are read once per rebuild of the list content, and every item below is chosen
    // from this snapshot.
    val loading = loadingState.value
    val reviews = reviewsState.value
    // The header is always the first item, whatever the loading, error or list state.
    item { OrganizerPaymentsHeaderItem(language)(this) }

    // The spinner is shown during every reload, including later ones. In that case it appears
    // above the cards already loaded.
    if (loading) {
        item {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
    }

    // The error item can sit alongside cards, because reload keeps the previous reviews when a
    // fetch fails.
    errorState.value?.let { item { OrganizerPaymentsErrorItem(it)(this) } }

    // The empty-state item needs both conditions. For example, if the first load fails, loading
    // becomes false and reviews stays empty, so the error item and the empty item are both shown.
    if (!loading && reviews.isEmpty()) {
        item { OrganizerPaymentsEmptyItem(language, scope, repository, loadingState, reviewsState, errorState)(this) }
    }

    // Keying by proof id keeps each card's identity when reload replaces the list. LazyColumn
    // throws if two reviews share an id.
    items(reviews, key = { it.proof.id }) { review ->
        PaymentReviewCard(
            language = language,
            review = review,
            reviewing = reviewingState.value,
            proofLoading = proofLoadingId.value == review.proof.id,
            onProof = OpenProofAction(review, scope, proofLoadingId, errorState, repository, proofViewer, language),
            onApprove = ApproveAction(review, approveTarget),
            onReject = RejectAction(review, rejectTarget, rejectionReason),
        )
    }
}

/** Fetches a signed URL for the review's proof image and opens the viewer on it. */
internal fun openProof(
    scope: CoroutineScope,
    proofLoadingId: MutableState<String?>,
    error: MutableState<String?>,
    repository: FenletixRepository,
    proofViewer: MutableState<Pair<String, String>?>,
    language: String,
    review: FenletixOrganizerPaymentReview,
) {
    // Only a null path returns here without launching anything. A blank path gets past this check,
    // but the card shows no proof button for it.
    val path = review.proof.proofStoragePath ?: return
    scope.launch {
        // The card is marked as loading and any previous error is cleared before the request, so a
        // stale message does not stay above a new attempt.
        proofLoadingId.value = review.proof.id
        error.value = null
        // On success, the URL is paired with the event title, and setting proofViewer opens the
        // viewer.
        runCatching { repository.paymentProofSignedUrl(path) }
            .onSuccess { url -> proofViewer.value = url to review.event.title }
            .onFailure {
                // This replaces whatever error text the list was showing, including a reload
                // error.
                error.value = mwText(
                    language,
                    "Impossible de charger cette preuve de paiement.",
                    "Unable to load this payment proof.",
                    "Tokoki te kofungola preuve ya paiement oyo."
                )
            }
        // This is cleared after either outcome, so the card's proof button becomes enabled again.
        proofLoadingId.value = null
    }
}

/**
 * Loads the pending proofs of the organizer's events. This keeps the previous reviews when the
 * fetch fails, so stale rows stay visible under the error text. loading is reset on both success
 * and failure because runCatching absorbs the exception.
 */
internal suspend fun reload(
    loading: MutableState<Boolean>,
    repository: FenletixRepository,
    reviews: MutableState<List<FenletixOrganizerPaymentReview>>,
    error: MutableState<String?>,
) {
    // Setting this adds the spinner item at the top of the list while the fetch runs.
    loading.value = true
    runCatching { repository.organizerPendingPayments() }
        .onSuccess {
            reviews.value = it
            // The error is cleared only on success. A failure leaves the old reviews in place.
            error.value = null
        }
        .onFailure { error.value = it.message }
    loading.value = false
}

/**
 * The card is stateless. Everything it shows comes from review, and every action goes through the
 * three callbacks supplied by the list.
 */
@Composable
private fun PaymentReviewCard(
    language: String,
    review: FenletixOrganizerPaymentReview,
    reviewing: Boolean,
    proofLoading: Boolean,
    onProof: () -> Unit,
    onApprove: () -> Unit,
    onReject: () -> Unit
) {
    val proof = review.proof
    val booking = review.booking

    Surface(
        shape = RoundedCornerShape(20.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(13.dp)
        ) {
            Row(verticalAlignment = Alignment.Top) {
                Surface(
                    modifier = Modifier.size(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.tertiary.copy(alpha = 0.12f)
                ) {
                    Icon(
                        Icons.Filled.ReceiptLong,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onTertiaryContainer,
                        modifier = Modifier.padding(14.dp)
                    )
                }
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(review.event.title, fontWeight = FontWeight.Bold)
                    Text(
                        mwText(
                            language,
                            "Paiement à vérifier",
                            "Payment to review",
                            "Lifuti ya kotala"
                        ),
                        color = MaterialTheme.colorScheme.tertiary,
                        fontSize = 12.sp
                    )
                }

                // The chip's onClick does nothing, so it works only as a "pending" badge.
                AssistChip(
                    onClick = {},
                    label = { Text(mwText(language, "En attente", "Pending", "Ezali kozela")) }
                )
            }

            HorizontalDivider()
            // The text comes from expectedAmountText, which handles a missing amount or currency.
            PaymentInfo(
                Icons.Filled.Payments,
                mwText(language, "Montant attendu", "Expected amount", "Mbongo oyo ezelami"),
                expectedAmountText(booking)
            )
            PaymentInfo(
                Icons.Filled.ConfirmationNumber,
                mwText(language, "Billets", "Tickets", "Batikɛ"),
                booking.quantity.toString()
            )
            // The payment method row appears only when the provider is non-null and not blank
            // after trimming.
            proof.provider?.trim()?.takeIf { it.isNotEmpty() }?.let {
                PaymentInfo(
                    Icons.Filled.PhoneAndroid,
                    mwText(language, "Moyen de paiement", "Payment method", "Lolenge ya kofuta"),
                    it
                )
            }
            // The reference is shown trimmed and in a monospace font, and only when it is
            // non-blank.
            proof.transactionReference?.trim()?.takeIf { it.isNotEmpty() }?.let { reference ->
                Column {
                    Text(
                        mwText(
                            language,
                            "Référence de transaction",
                            "Transaction reference",
                            "Référence ya transaction"
                        ),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp
                    )
                    Text(reference, fontWeight = FontWeight.SemiBold, fontFamily = FontFamily.Monospace)
                }
            }
            // A proof button appears when there is a storage path. Otherwise, a note appears if
            // there is only a reference. If both are missing, neither is shown.
            if (!proof.proofStoragePath.isNullOrBlank()) {
                // This button is disabled while this card's proof is loading or any review request
                // is running.
                OutlinedButton(
                    onClick = onProof,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !proofLoading && !reviewing
                ) { PaymentProofButtonContent(proofLoading, language) }
            } else if (!proof.transactionReference.isNullOrBlank()) {
                Text(
                    mwText(
                        language,
                        "Le client a fourni une référence de transaction sans capture.",
                        "The customer provided a transaction reference without an image.",
                        "Client apesi référence ya transaction kasi image ezali te."
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 12.sp
                )
            }
            // The submission time is shown as the raw string, and a null value becomes an empty
            // line.
            PaymentInfo(
                Icons.Filled.Schedule,
                mwText(language, "Soumis", "Submitted", "Etindami"),
                proof.submittedAt.orEmpty()
            )
            HorizontalDivider()
            // Both decision buttons are disabled while any review request is running, so no second
            // target can be picked meanwhile.
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedButton(
                    onClick = onReject,
                    modifier = Modifier.weight(1f),
                    enabled = !reviewing
                ) { RejectButtonContent(language) }
                Button(
                    onClick = onApprove,
                    modifier = Modifier.weight(1f),
                    enabled = !reviewing
                ) { ApproveButtonContent(language) }
            }
        }
    }
}

/**
 * This draws one labelled value with a small leading icon: the label is small and muted, and the
 * value is semi-bold beneath it.
 */
@Composable
private fun PaymentInfo(
    icon: ImageVector,
    label: String,
    value: String
) {
    Row(verticalAlignment = Alignment.Top) {
        Icon(
            icon,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Spacer(Modifier.width(10.dp))
        Column {
            Text(label, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(value, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * An amount of 12.5 in "cdf" gives "12.50 CDF". A null amount gives "—", and a null currency falls
 * back to USD. format uses the device's default locale, so the decimal separator can be a comma,
 * as in "12,50".
 */
private fun expectedAmountText(booking: FenletixBooking): String {
    val amount = booking.amountExpected ?: return "—"
    val currency = booking.currency ?: "USD"
    return "%.2f %s".format(amount, currency.uppercase())
}
