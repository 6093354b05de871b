/*
 * Gates the wrapped content behind a repeated account-status check. FenletixAccountAccessGate
 * reads the signed-in profile through FenletixRepository and maps its status to an
 * AccountAccessState. From that state it shows the content, a blocking progress screen, or a
 * suspended or deleted screen. A LaunchedEffect keyed on a retry counter and the current user id
 * checks at once, then every five seconds while the gate is composed. The suspended screen can
 * find or open an "account_suspension" support case and show it in a bottom sheet, and both
 * restricted screens restart the check through the counter.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.GppBad
import androidx.compose.material.icons.filled.Message
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.FenletixLanguageStore
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixSupportCase
import com.fenletix.android.data.SupportRepository
import java.util.Locale
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Composable
fun FenletixAccountAccessGate(content: @Composable () -> Unit) {
    // remember keeps a single FenletixRepository across recompositions of the gate, so every
    // refresh call goes through the same instance.
    val repository = remember { FenletixRepository() }
    val context = LocalContext.current
    val languageStore = remember { FenletixLanguageStore(context.applicationContext) }
    // Not remembered: the language code is read again on each recomposition and passed down to the
    // restricted screens.
    val language = languageStore.activeCode()
    // The first state is picked synchronously, so a signed-out user sees the content on the first
    // frame, while a signed-in user sees the blocking screen until the first refresh ends.
    var state by remember {
        mutableStateOf(
            if (repository.isAuthenticated()) AccountAccessState.Checking else AccountAccessState.Guest,
        )
    }
    // Used only as a LaunchedEffect key; each increment cancels the running poll loop and starts a
    // new one that checks immediately.
    var refreshToken by remember { mutableStateOf(0) }
    // Read on every recomposition; when the signed-in user id changes, the effect key changes and
    // the check restarts for the new user.
    val authenticatedUserId = repository.currentUserId()

    // Authentication is re-checked on every call, so signing out during polling switches the gate
    // to Guest on the next tick without fetching a profile.
    suspend fun refresh() {
        if (!repository.isAuthenticated()) {
            state = AccountAccessState.Guest
            return
        }
        // The status is trimmed and lowercased with Locale.ROOT, so " BANNED " becomes "banned"
        // and maps to Suspended whatever the device locale's casing rules are.
        runCatching { repository.currentProfile() }
            .onSuccess { profile: FenletixProfile? ->
                state = when (profile?.status?.trim()?.lowercase(Locale.ROOT)) {
                    "active" -> AccountAccessState.Active
                    "suspended", "blocked", "banned" -> AccountAccessState.Suspended
                    "deleted" -> AccountAccessState.Deleted
                    // A null profile or a null status gives Failed, which blocks. Any other
                    // unrecognised non-null status falls through to Active, so "pending" shows the
                    // content.
                    null -> AccountAccessState.Failed
                    else -> AccountAccessState.Active
                }
            }
            .onFailure {
                // Fail closed: a profile lookup failure keeps the blocking screen instead of granting access.
                state = AccountAccessState.Failed
            }
    }

    // Resetting to Checking before the first refresh makes a retry from the suspended or deleted
    // screen show the spinner while the new check runs.
    LaunchedEffect(refreshToken, authenticatedUserId) {
        state = if (repository.isAuthenticated()) AccountAccessState.Checking else AccountAccessState.Guest
        refresh()
        // The loop runs until the effect is cancelled by a key change or by the gate leaving
        // composition; delay is cancellable, so cancellation ends the wait at once.
        while (isActive) {
            delay(5_000)
            refresh()
        }
    }

    // Failed shares the blocking screen with Checking and has no retry button, so recovery from a
    // failed lookup depends on the poll loop's next five-second tick.
    when (state) {
        AccountAccessState.Guest,
        AccountAccessState.Active,
        -> content()

        AccountAccessState.Checking,
        AccountAccessState.Failed,
        -> BlockingCheckScreen()

        // Both restricted screens retry the same way: incrementing refreshToken restarts the
        // LaunchedEffect above.
        AccountAccessState.Suspended -> SuspendedAccountScreen(language) {
            refreshToken += 1
        }

        AccountAccessState.Deleted -> DeletedAccountScreen(language) {
            refreshToken += 1
        }
    }
}

/**
 * Shown for Checking and Failed; its label is fixed text in three languages rather than text
 * chosen with mwText.
 */
@Composable
private fun BlockingCheckScreen() {
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            CircularProgressIndicator()
            Spacer(Modifier.height(18.dp))
            Text("Control ya konto… / Account check… / Contrôle du compte…", textAlign = TextAlign.Center)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SuspendedAccountScreen(language: String, onRetry: () -> Unit) {
    // This repository and the state below live only while the suspended screen is composed, so a
    // status change away from Suspended drops any opened case and error.
    val repository = remember { SupportRepository() }
    val scope = rememberCoroutineScope()
    // Guards against double taps twice: onClick ignores taps while true, and the button is
    // disabled while true.
    var creatingTicket by remember { mutableStateOf(false) }
    var supportError by remember { mutableStateOf<String?>(null) }
    var supportCase by remember { mutableStateOf<FenletixSupportCase?>(null) }
    // Kept apart from supportCase, so dismissing the sheet hides it while the fetched case object
    // stays in memory.
    var showConversation by remember { mutableStateOf(false) }

    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 28.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Surface(
                modifier = Modifier.size(86.dp),
                shape = CircleShape,
                color = Color(0xFFFF9800).copy(alpha = 0.12f),
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = Icons.Default.GppBad,
                        contentDescription = null,
                        modifier = Modifier.size(46.dp),
                        tint = Color(0xFFD97B00),
                    )
                }
            }
            Spacer(Modifier.height(20.dp))
            Text(
                mwText(language, "Compte suspendu", "Account suspended", "Compte ekangami"),
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(12.dp))
            Text(
                mwText(
                    language,
                    "Votre compte a été suspendu et l’accès à Fenletix est temporairement bloqué. Si vous pensez qu’il s’agit d’une erreur ou si vous souhaitez obtenir plus d’informations, contactez l’assistance Fenletix.",
                    "Your account has been suspended and access to Fenletix is temporarily blocked. If you believe this is a mistake or would like more information, contact Fenletix Support.",
                    "Compte na yo ekangami mpe okoki kokota na Fenletix mpo na mwa ntango te. Soki okanisi ete ezali libunga to olingi koyeba ntina na yango, koma na Lisungi ya Fenletix.",
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
            supportError?.let { message ->
                Spacer(Modifier.height(12.dp))
                Text(
                    text = message,
                    color = MaterialTheme.colorScheme.error,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            Spacer(Modifier.height(28.dp))
            Button(
                onClick = {
                    if (!creatingTicket) {
                        // Runs in the screen's composition scope, so leaving the suspended state
                        // cancels a request still in flight.
                        scope.launch {
                            creatingTicket = true
                            supportError = null
                            runCatching {
                                // An existing account_suspension case whose status is not "closed"
                                // is reused, and a new one is created only when none is found, so
                                // repeated taps reopen the same case.
                                repository.cases().firstOrNull {
                                    it.category == "account_suspension" && it.status != "closed"
                                } ?: run {
                                    val subject = mwText(language, "Compte suspendu", "Suspended account", "Compte ekangami")
                                    val body = mwText(
                                        language,
                                        "Bonjour, mon compte Fenletix est suspendu. Je souhaite contacter l’assistance au sujet de cette suspension.",
                                        "Hello, my Fenletix account is suspended. I would like to contact Fenletix Support about this suspension.",
                                        "Mbote, compte Fenletix na ngai ekangami. Nalingi kosolola na Lisungi ya Fenletix mpo na suspension oyo.",
                                    )
                                    // createCase returns only an id, so the case list is fetched
                                    // again to get the full object; if the new id is not listed,
                                    // error() throws and the failure path shows the message.
                                    val caseId = repository.createCase("account_suspension", subject, body)
                                    repository.cases().firstOrNull { it.id == caseId }
                                        ?: error("SUPPORT_CASE_NOT_FOUND")
                                }
                            }.onSuccess { openedCase ->
                                supportCase = openedCase
                                showConversation = true
                            }.onFailure {
                                // Every exception, from cases() or from createCase(), leads to
                                // this one localized message; it is cleared again at the start of
                                // the next attempt.
                                supportError = mwText(
                                    language,
                                    "Impossible d’ouvrir la demande pour le moment. Réessayez.",
                                    "Unable to open the support request right now. Try again.",
                                    "Tokoki kofungola demande ya lisungi sikoyo te. Meka lisusu.",
                                )
                            }
                            // Reached after both onSuccess and onFailure, so the button becomes
                            // usable again either way.
                            creatingTicket = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().height(54.dp),
                enabled = !creatingTicket,
                shape = RoundedCornerShape(17.dp),
            ) {
                // While the request runs, a small spinner replaces the icon and label inside the
                // button.
                if (creatingTicket) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                        color = MaterialTheme.colorScheme.onPrimary,
                    )
                } else {
                    Icon(Icons.Default.Message, contentDescription = null)
                    Spacer(Modifier.width(9.dp))
                    Text(
                        mwText(language, "Contacter l’assistance Fenletix", "Contact Fenletix Support", "Koma na Lisungi ya Fenletix"),
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
            Spacer(Modifier.height(12.dp))
            // Runs onRetry, which makes the gate increment refreshToken and check the status again
            // at once.
            OutlinedButton(
                onClick = onRetry,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                shape = RoundedCornerShape(17.dp),
            ) {
                Text(
                    mwText(language, "Vérifier à nouveau", "Check again", "Tala lisusu"),
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }

    // The sheet shows only when a case has been loaded and showConversation is true; dismissing it
    // sets only the flag to false.
    supportCase?.let { createdCase ->
        if (showConversation) {
            ModalBottomSheet(onDismissRequest = { showConversation = false }) {
                // The screen's own SupportRepository instance is passed along with the opened
                // case.
                SupportConversation(language, repository, createdCase)
            }
        }
    }
}

@Composable
private fun DeletedAccountScreen(language: String, onRetry: () -> Unit) {
    // Unlike the suspended screen, it offers no support action; the only control restarts the
    // status check.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 32.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Icon(Icons.Default.DeleteForever, contentDescription = null, modifier = Modifier.size(46.dp), tint = MaterialTheme.colorScheme.error)
            Spacer(Modifier.height(18.dp))
            Text(
                mwText(language, "Compte indisponible", "Account unavailable", "Compte ezali lisusu te"),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                mwText(language, "Ce compte n’est plus disponible sur Fenletix.", "This account is no longer available on Fenletix.", "Compte oyo ezali lisusu disponible na Fenletix te."),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(20.dp))
            Button(onClick = onRetry) { Text(mwText(language, "Vérifier à nouveau", "Check again", "Tala lisusu")) }
        }
    }
}
