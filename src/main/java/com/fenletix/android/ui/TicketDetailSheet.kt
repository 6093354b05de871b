/*
 * Shows one ticket in a bottom sheet and runs its secure entry flow. The sheet loads the ticket's
 * protection status whenever the ticket id changes, lets the holder enroll a selfie, and counts
 * down the life of a short-lived entry token. TicketDetailSheet owns all of this state and passes
 * the state holders themselves to TicketDetailSheetContent, which reads and writes them directly.
 * A selfie capture, a transfer sheet and a transfer confirmation dialog are layered on top, each
 * driven by a visibility flag. SecureAdmission picks a single admission step from the same kinds
 * of values, and the remaining helpers draw the ticket card, the protection checklist, the QR
 * bitmap and the user-facing error text.
 */
package com.fenletix.android.ui

import android.graphics.Bitmap
import android.graphics.Color as AndroidColor
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Fingerprint
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixSecureEntryToken
import com.fenletix.android.data.FenletixTicket
import com.fenletix.android.data.FenletixTicketSecurityStatus
import com.fenletix.android.data.TicketRepository
import com.fenletix.android.data.TicketSecurityRepository
import java.time.Instant
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hosts the ticket sheet and its overlays. initialTicket seeds the ticket held here, onRefresh
 * receives each ticket update reported by the content, and onClose runs when the main sheet is
 * dismissed or the transfer confirmation is closed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TicketDetailSheet(
    language: String,
    initialTicket: FenletixTicket,
    event: FenletixEvent?,
    repository: TicketRepository,
    onRefresh: (FenletixTicket) -> Unit,
    onClose: () -> Unit,
) {

    val coroutineScope = rememberCoroutineScope()
    // This is null when the context is not a FragmentActivity. It is passed on as nullable, so the
    // content has to handle a missing activity.
    val activity = LocalContext.current as? FragmentActivity
    // Remembered without a key, so one repository instance lasts while this composable stays in
    // composition. loadSecurity, enrollSelfieAndBind and the content all share it.
    val securityRepository = remember { TicketSecurityRepository() }
    // The states are held as such, for the sheet's content to read and write them too.
    // Keyed on the id only, so a new initialTicket with the same id does not replace the ticket
    // already held here.
    val ticketState = remember(initialTicket.id) { mutableStateOf(initialTicket) }
    var ticket by ticketState
    // Unlike ticketState, none of these holders is keyed, so they are not reset when the ticket id
    // changes. Only loadSecurity and enrollSelfieAndBind, or the content, overwrite them.
    val securityState = remember { mutableStateOf<FenletixTicketSecurityStatus?>(null) }
    var security by securityState
    val localKeyPresentState = remember { mutableStateOf(false) }
    var localKeyPresent by localKeyPresentState
    val securityBusyState = remember { mutableStateOf(false) }
    var securityBusy by securityBusyState
    val securityErrorState = remember { mutableStateOf<String?>(null) }
    var securityError by securityErrorState
    val secureTokenState = remember { mutableStateOf<FenletixSecureEntryToken?>(null) }
    var secureToken by secureTokenState
    // Seconds left on the current token. Only the countdown effect below sets it and counts it
    // down.
    val tokenSecondsState = remember { mutableIntStateOf(0) }
    var tokenSeconds by tokenSecondsState
    // Plain state that is not given to the content. It only drives the capture's loading flag and
    // blocks dismissal while enrollment runs.
    var selfieBusy by remember { mutableStateOf(false) }
    val selfieSheetVisibleState = remember { mutableStateOf(false) }
    var selfieSheetVisible by selfieSheetVisibleState
    val selfieErrorState = remember { mutableStateOf<String?>(null) }
    var selfieError by selfieErrorState
    val transferSheetVisibleState = remember { mutableStateOf(false) }
    var transferSheetVisible by transferSheetVisibleState
    // Set by the transfer sheet's success callback. It keeps the confirmation dialog up until that
    // dialog is closed.
    var transferSucceeded by remember { mutableStateOf(false) }

    // Only a ticket whose status is "valid" gets a security check; for any other status no state
    // changes. ensureLocalKey receives setters for the busy flag, status, local-key presence and
    // error, rather than the state holders.
    suspend fun loadSecurity() {
        if (ticket.status != "valid") return
        ensureLocalKey(ticket, { securityBusy = it }, securityRepository, { security = it }, { localKeyPresent = it }, { securityError = it })
    }

    // Enrollment and the follow-up status read share one runCatching. If either fails, security
    // stays as it was and the exception message is shown in the selfie capture.
    suspend fun enrollSelfieAndBind(selfieJpeg: ByteArray) {
        selfieBusy = true
        selfieError = null
        runCatching {
            securityRepository.enrollSelfie(ticket.id, selfieJpeg)
            securityRepository.status(ticket.id)
        }.onSuccess {
            // On success the fresh status replaces the old one, any earlier security error is
            // cleared, and both the selfie sheet and the transfer sheet close.
            security = it
            securityError = null
            transferSheetVisible = false
            selfieSheetVisible = false
        }.onFailure { selfieError = it.message }
        // Cleared after success and after failure alike. Until then the capture sheet ignores
        // dismiss requests.
        selfieBusy = false
    }

    // Runs again only when the ticket id changes. Updating the same ticket through the content's
    // refresh callback does not reload the status.
    LaunchedEffect(ticket.id) {
        loadSecurity()
    }

    // Counts down to the token's expiry; an unreadable expiry falls back to 30 seconds.
    LaunchedEffect(secureToken?.token) {
        // A cleared token ends the effect without resetting tokenSeconds, so the count keeps its
        // last value.
        val token = secureToken ?: return@LaunchedEffect
        // Example: an expiry 45 seconds from now gives 45. An expiry already in the past gives a
        // negative difference, which is raised to 1, so the QR still shows for one tick.
        tokenSeconds = runCatching {
            (Instant.parse(token.expiresAt).epochSecond - Instant.now().epochSecond).toInt().coerceAtLeast(1)
        }.getOrDefault(30)
        // A new token value restarts the effect and cancels this loop, so only one countdown runs
        // at a time. At 0 the token is cleared, which re-runs the effect with null, and it stops.
        while (tokenSeconds > 0) {
            delay(1_000)
            tokenSeconds -= 1
        }
        // SecureAdmission shows the QR only while a token exists and the countdown is above 0.
        secureToken = null
    }

    ModalBottomSheet(
        onDismissRequest = onClose,
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        // The content gets state holders rather than values so it can write to them. The ticket
        // update lambda is its only route back to onRefresh.
        TicketDetailSheetContent(
            language, event, activity, repository, securityRepository, ticketState,
            // The ticket held here is keyed on its id, so an update of the same ticket is set here too.
            { ticket = it; onRefresh(it) },
            coroutineScope, securityBusyState, securityState, localKeyPresentState, securityErrorState,
            secureTokenState, tokenSecondsState, selfieErrorState, selfieSheetVisibleState, transferSheetVisibleState,
        )
    }

    if (selfieSheetVisible) {
        TicketSelfieCapture(
            language = language,
            loading = selfieBusy,
            error = selfieError,
            onSubmit = { selfie -> coroutineScope.launch { enrollSelfieAndBind(selfie) } },
            onErrorChange = { selfieError = it },
            onDismiss = {
                if (!selfieBusy) {
                    selfieSheetVisible = false
                    selfieError = null
                }
            },
        )
    }

    // The transfer sheet opens only while the status is unknown or the selfie is not enrolled.
    // Once a selfie is enrolled, setting the flag shows nothing.
    if (transferSheetVisible && (security == null || security?.selfieEnrolled != true)) {
        ModalBottomSheet(onDismissRequest = { transferSheetVisible = false }) {
            // A finished transfer closes this sheet and raises the confirmation dialog instead of
            // closing the whole ticket sheet at once.
            TicketTransferSheet(
                language = language,
                ticket = ticket,
                onTransferred = {
                    transferSheetVisible = false
                    transferSucceeded = true
                },
                onClose = { transferSheetVisible = false },
            )
        }
    }

    if (transferSucceeded) {
        // Both dismissing and confirming reset the flag and call onClose, so the ticket sheet
        // closes after a transfer.
        AlertDialog(
            onDismissRequest = {
                transferSucceeded = false
                onClose()
            },
            title = { Text(mwText(language, "Billet transféré", "Ticket transferred", "Tike etindami")) },
            text = {
                Text(
                    mwText(
                        language,
                        "Le billet appartient maintenant au destinataire et a quitté ton compte.",
                        "The ticket now belongs to the recipient and has left your account.",
                        "Tike ekomi ya moto oyo ozongiseli mpe elongwi na compte na yo.",
                    ),
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        transferSucceeded = false
                        onClose()
                    },
                ) {
                    // This label does not go through mwText, so it reads the same in every
                    // language.
                    Text("OK")
                }
            },
        )
    }
}

/**
 * Shows one admission step, chosen by the first condition that matches, in this order: busy,
 * error, no status, no selfie, phone not bound, key missing on this phone, live token, and finally
 * the generate button. The callbacks only report taps, and the caller does the work.
 */
@Composable
internal fun SecureAdmission(
    language: String,
    security: FenletixTicketSecurityStatus?,
    localKeyPresent: Boolean,
    token: FenletixSecureEntryToken?,
    countdown: Int,
    busy: Boolean,
    error: String?,
    onRetry: () -> Unit,
    onSelfie: () -> Unit,
    onBind: () -> Unit,
    onGenerate: () -> Unit,
) {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(26.dp),
    ) {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Surface(shape = CircleShape, color = MaterialTheme.colorScheme.secondaryContainer) {
                Icon(
                    imageVector = Icons.Filled.Fingerprint,
                    contentDescription = null,
                    modifier = Modifier.padding(14.dp).size(28.dp),
                    tint = MaterialTheme.colorScheme.onSecondaryContainer,
                )
            }
            Text(
                mwText(language, "Mon billet Fenletix", "My Fenletix ticket", "Tike Fenletix na ngai"),
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // Busy comes before every other case, so an error or a live token is hidden while work
            // runs.
            if (busy) {
                CircularProgressIndicator()
            } else if (error != null) {
                // The raw error goes through securityMessage, so the user sees only one of its
                // fixed messages and never the raw text.
                Text(securityMessage(language, error), color = MaterialTheme.colorScheme.error)
                OutlinedButton(onClick = onRetry) {
                    Text(mwText(language, "Réessayer", "Retry", "Meka lisusu"))
                }
            } else if (security == null) {
                Text(
                    mwText(
                        language,
                        "Fenletix n’a pas pu vérifier ton billet. Réessaie.",
                        "Fenletix couldn't verify your ticket. Try again.",
                        "Fenletix ekoki kotala tike na yo te. Meka lisusu.",
                    ),
                )
                OutlinedButton(onClick = onRetry) {
                    Text(mwText(language, "Réessayer", "Retry", "Meka lisusu"))
                }
            } else if (!security.selfieEnrolled) {
                Text(
                    mwText(
                        language,
                        "Fenletix doit vérifier que ce billet est bien à toi.",
                        "Fenletix needs to verify that this ticket belongs to you.",
                        "Fenletix esengeli etala soki tike oyo ezali ya yo.",
                    ),
                )
                Button(onClick = onSelfie, modifier = Modifier.fillMaxWidth()) {
                    Icon(Icons.Filled.Person, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text(mwText(language, "Prendre un selfie", "Take a selfie", "Telo elongi moke"))
                }
            } else if (!security.deviceBound) {
                Text(
                    mwText(
                        language,
                        "Fenletix doit vérifier ton identité sur ce téléphone avant d’afficher ton QR.",
                        "Fenletix needs to verify your identity on this phone before showing your QR.",
                        "Fenletix esengeli etala identité na yo na téléphone oyo liboso ya kolakisa QR.",
                    ),
                )
                Button(onClick = onBind, modifier = Modifier.fillMaxWidth()) {
                    Text(mwText(language, "Vérifier mon identité", "Verify my identity", "Tala identité na ngai"))
                }
            } else if (security.deviceBound && !localKeyPresent) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(18.dp),
                    color = MaterialTheme.colorScheme.errorContainer,
                ) {
                    Text(
                        mwText(
                            language,
                            "Ce billet est protégé sur un autre téléphone. Retrouve ce téléphone ou contacte Fenletix.",
                            "This ticket is protected on another phone. Find that phone or contact Fenletix.",
                            "Tike oyo ebatelami na téléphone mosusu. Zwa téléphone yango to benga Fenletix.",
                        ),
                        modifier = Modifier.padding(14.dp),
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            } else if (token != null && countdown > 0) {
                // The 720-pixel bitmap is built once per QR value and rebuilt only when that value
                // changes. If encoding fails it is null, and a spinner shows instead.
                val bitmap = remember(token.qrValue) { qrBitmap(token.qrValue, 720) }
                Surface(
                    shape = RoundedCornerShape(22.dp),
                    color = Color.White,
                    tonalElevation = 0.dp,
                ) {
                    Box(modifier = Modifier.padding(24.dp).size(306.dp), contentAlignment = Alignment.Center) {
                        bitmap?.let {
                            // The content description is a fixed French string, whatever the
                            // language.
                            Image(bitmap = it.asImageBitmap(), contentDescription = "QR Fenletix sécurisé")
                        } ?: CircularProgressIndicator()
                    }
                }
                Text(
                    mwText(language, "Présente ce QR à l’entrée", "Present this QR at the entrance", "Lakisa QR oyo na ekotelo"),
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    mwText(
                        language,
                        "Expire dans $countdown s",
                        "Expires in ${countdown}s",
                        "Ekosila sima ya $countdown s",
                    ),
                    fontWeight = FontWeight.Bold,
                )
            } else {
                // Reached when the phone is bound and its key is present but there is no live
                // token, for example after the previous token expired.
                Text(
                    mwText(
                        language,
                        "Fenletix vérifie ton identité avant d’afficher ton QR.",
                        "Fenletix verifies your identity before showing your QR.",
                        "Fenletix etalaka identité na yo liboso ya kolakisa QR.",
                    ),
                )
                Button(onClick = onGenerate, modifier = Modifier.fillMaxWidth()) {
                    Icon(Icons.Filled.QrCode2, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text(mwText(language, "Afficher mon QR sécurisé", "Show my secure QR", "Lakisa QR na ngai"))
                }
            }
        }
    }
}

/** The ticket's card: its event, where and when, its type and price, and its status. */
@Composable
internal fun TicketCardContent(language: String, event: FenletixEvent?, ticket: FenletixTicket) {
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // With no event the title is empty, but the card still renders.
        Text(
            event?.title.orEmpty(),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
        )
        // Date, venue and city are joined with bullets, and missing parts are skipped; a start
        // time and a city alone give "date • city". When all three are missing, the line is left
        // out.
        listOfNotNull(event?.startsAt?.let(::dateText), event?.venueName, event?.city).takeIf { it.isNotEmpty() }
            ?.let { Text(it.joinToString(" • "), color = MaterialTheme.colorScheme.onSurfaceVariant) }
        // A missing type name shows the label with an empty value.
        TicketLabel(mwText(language, "Catégorie", "Category", "Katégori"), ticket.ticketTypeName ?: "")
        // The price row appears only when a price is known. Zero shows the free label, and any
        // other amount shows the formatted price and currency; 12.5 gives "12.50" followed by the
        // currency, or by a trailing space when the currency is missing.
        ticket.ticketUnitPrice?.let {
            TicketLabel(mwText(language, "Prix", "Price", "Ntalo"), if (it == 0.0) mwText(language, "Gratuit", "Free", "Ofele") else "${formatTicketPrice(it)} ${ticket.ticketCurrency.orEmpty()}")
        }
        TicketStatusPill(language, ticket.status)
    }
}

/** Where the ticket's protection stands: who took the selfie, the selfie, the phone bound, and its key here. */
@Composable
internal fun SecurityStatusContent(language: String, status: FenletixTicketSecurityStatus, localKey: Boolean) {
    // The holder row prefers the display name snapshot and falls back to the username snapshot.
    // With neither, the row is omitted.
    Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        (status.displayNameSnapshot ?: status.usernameSnapshot)?.let { TicketLabel(mwText(language, "Personne", "Holder", "Moyini"), it) }
        SecurityLine(Icons.Filled.Person, mwText(language, "Selfie enregistré", "Selfie enrolled", "Selfie ebombami"), status.selfieEnrolled)
        SecurityLine(Icons.Filled.Fingerprint, mwText(language, "Téléphone vérifié", "Phone verified", "Téléphone etalami"), status.deviceBound)
        // Key presence comes from the caller rather than from the status, because it describes
        // this phone only.
        SecurityLine(Icons.Filled.Lock, mwText(language, "Clé sur ce téléphone", "Key on this phone", "Fungola na téléphone oyo"), localKey)
    }
}

/**
 * One checklist row: an icon, a label that fills the remaining width, and a check or empty circle
 * tinted primary or outline.
 */
@Composable
private fun SecurityLine(
    icon: ImageVector,
    label: String,
    active: Boolean,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(9.dp))
        Text(label, modifier = Modifier.weight(1f))
        Icon(
            if (active) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
            contentDescription = null,
            tint = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline,
        )
    }
}

@Composable
private fun TicketLabel(label: String, value: String) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(value, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun TicketStatusPill(language: String, status: String) {
    // Any status other than "valid" or "used", including unknown values, shows the cancelled
    // label.
    val label = when (status) {
        "valid" -> mwText(language, "Valide", "Valid", "Malamu")
        "used" -> mwText(language, "Utilisé", "Used", "Esalelami")
        else -> mwText(language, "Annulé", "Cancelled", "E annulé")
    }

    Surface(
        shape = RoundedCornerShape(50),
        color = MaterialTheme.colorScheme.secondaryContainer,
    ) {
        Text(
            label,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        )
    }
}

/**
 * Encodes the text as a square QR code and copies it into an ARGB bitmap one pixel at a time,
 * black for set modules and white otherwise. Any Throwable during encoding or drawing returns
 * null.
 */
private fun qrBitmap(token: String, size: Int): Bitmap? {
    return try {
        // The writer scales the code, margin included, to the requested width and height. That
        // lets x and y index the matrix pixel for pixel.
        val matrix = QRCodeWriter().encode(token, BarcodeFormat.QR_CODE, size, size)
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
            for (x in 0 until size) {
                for (y in 0 until size) setPixel(x, y, if (matrix[x, y]) AndroidColor.BLACK else AndroidColor.WHITE)
            }
        }
    } catch (_: Throwable) {
        null
    }
}

/**
 * Whole amounts print without decimals and others with two: 15.0 gives "15" and 15.5 gives
 * "15.50". "%.2f" follows the default locale, so the decimal mark may be a comma.
 */
private fun formatTicketPrice(value: Double): String =
    if (value % 1.0 == 0.0) value.toInt().toString() else "%.2f".format(value)


/**
 * Looks for known error codes anywhere in the raw text and checks them in order, so the first code
 * that matches decides the message. Any text without a known code gets the generic verification
 * failure.
 */
private fun securityMessage(language: String, raw: String): String = when {
    // Both codes produce the same message, saying the ticket is already protected on another
    // phone.
    raw.contains("TICKET_BOUND_TO_OTHER_DEVICE") || raw.contains("LOCAL_DEVICE_KEY_MISSING") ->
        mwText(language, "Fenletix protège déjà ce billet sur un autre téléphone.", "Fenletix is already protecting this ticket on another phone.", "Fenletix esili kobatela tike oyo na téléphone mosusu.")
    raw.contains("BIOMETRY_NOT_ENROLLED") ->
        mwText(
            language,
            "Configure d’abord une empreinte, un visage sécurisé ou le verrouillage de ton téléphone dans les réglages.",
            "Set up fingerprint, secure face unlock, or your phone lock in settings first.",
            "Bandisa empreinte, elongi ya sécurité to verrouillage ya téléphone na réglages liboso.",
        )
    raw.contains("BIOMETRY_UNAVAILABLE") ->
        mwText(language, "Fenletix ne peut pas utiliser la vérification sécurisée de ce téléphone.", "Fenletix can't use this phone's secure verification.", "Fenletix ekoki kosalela vérification ya sécurité ya téléphone oyo te.")
    // Cancellation gets its own wording that invites a retry, separate from a failed check.
    raw.contains("BIOMETRY_CANCELLED") ->
        mwText(language, "Vérification annulée. Tu peux réessayer.", "Verification cancelled. You can try again.", "Vérification ekatani. Okoki komeka lisusu.")
    raw.contains("BIOMETRY_AUTHENTICATION_FAILED") ->
        mwText(language, "Fenletix n’a pas pu confirmer ton identité. Réessaie.", "Fenletix couldn't confirm your identity. Try again.", "Fenletix ekoki kondima identité na yo te. Meka lisusu.")
    else ->
        mwText(language, "Fenletix n’a pas pu vérifier ton billet. Réessaie.", "Fenletix couldn't verify your ticket. Try again.", "Fenletix ekoki kotala tike na yo te. Meka lisusu.")
}
