/*
 * A screen where staff type or paste a ticket code, send it to
 * TicketSecurityRepository.scanSecureQr, and see the outcome in a card below. The text field, the
 * button and the card share three remembered states: code, checking and result. A tap sets
 * checking, awaits the scan and stores its result. A thrown error is turned into a failed result
 * as well, so the card shows the outcome either way. The last result stays on screen until the
 * next check replaces it.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixSecureScanResult
import com.fenletix.android.data.TicketSecurityRepository
import kotlinx.coroutines.launch

/**
 * The entry scanner of the organizer and of team members who may scan. The code read off a
 * ticket's admission QR (typed or pasted: the camera is not rebuilt) is checked by the server,
 * which admits the ticket once; the result, or the code of the refusal, is shown.
 */
@Composable
fun EntryScannerScreen(language: String) {
    // Remembered so the same repository instance is kept across recompositions instead of being
    // rebuilt on each one.
    val repository = remember { TicketSecurityRepository() }
    val scope = rememberCoroutineScope()
    // The raw typed text. This code neither trims nor normalizes it before the scan.
    var code by remember { mutableStateOf("") }
    var checking by remember { mutableStateOf(false) }
    // Null until the first check, so no card is shown at first. Each later check overwrites it,
    // and editing the code does not clear it.
    var result by remember { mutableStateOf<FenletixSecureScanResult?>(null) }

    Column(Modifier.fillMaxSize().padding(20.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text(mwText(language, "Scanner à l’entrée", "Entry scanner", "Scanner na mwa ekuke"), fontSize = 28.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            label = { Text(mwText(language, "Code du billet", "Ticket code", "Code ya tike")) },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Button(
            onClick = {
                scope.launch {
                    // Disables the button and shows the progress bar for the whole call, so a
                    // second tap cannot start an overlapping scan.
                    checking = true
                    // A code the app refuses before asking the server comes back as the error's message.
                    result = runCatching { repository.scanSecureQr(code) }
                        .getOrElse { FenletixSecureScanResult(false, it.message ?: "SCANNER_VERIFICATION_FAILED") }
                    // Reset after both outcomes, because getOrElse turns a failure into a result
                    // instead of letting it escape.
                    checking = false
                }
            },
            enabled = code.isNotBlank() && !checking,
            modifier = Modifier.fillMaxWidth(),
        ) { Text(mwText(language, "Valider l’entrée", "Validate entry", "Ndimisa bokoti")) }
        // Sits between the button and the card only while a request is pending.
        if (checking) LinearProgressIndicator(Modifier.fillMaxWidth())
        // Nothing is shown until a first result exists.
        result?.let { ScanResultCard(language, it) }
    }
}

/**
 * The container colour and the heading are both chosen by result.success. Whatever result.code
 * holds is printed as it is.
 */
@Composable
private fun ScanResultCard(language: String, result: FenletixSecureScanResult) {
    Surface(
        shape = RoundedCornerShape(20.dp),
        color = if (result.success) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.errorContainer,
    ) {
        Column(Modifier.fillMaxWidth().padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                if (result.success) mwText(language, "Entrée validée", "Entry validated", "Bokoti endimami")
                else mwText(language, "Entrée refusée", "Entry refused", "Bokoti eboyami"),
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            // Either the code the server gave or the exception's message. When a message is
            // missing, the fixed fallback code from the catch is shown.
            Text(result.code)
            // Absent fields are skipped, and the display name wins over the username. For example,
            // with no title, no display name, a username and a usedAt value, two lines are shown:
            // the username and then usedAt.
            listOfNotNull(result.eventTitle, result.displayNameSnapshot ?: result.usernameSnapshot, result.usedAt).forEach { Text(it) }
        }
    }
}
