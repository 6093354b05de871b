/*
 * A bilingual-labelled form where a user who arrived from a password recovery link picks a new
 * password. Two fields feed a button that first checks the pair locally. Only when both checks
 * pass does it call the Supabase auth updateUser for the session that is already open. busy and
 * error are remembered states that the fields, the button and the error text all read. Success
 * calls onDone. Any failure shows one fixed message and leaves the user on the form to try again.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.FenletixSupabase
import com.fenletix.android.core.mwText
import com.fenletix.android.ui.theme.FenletixTheme
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.launch

/**
 * Sets a new password for the account of the recovery link, whose session handleDeeplinks has
 * imported, and then hands back through onDone.
 */
@Composable
fun PasswordRecoveryScreen(language: String, onDone: () -> Unit) {
    // Held in composition only, so a configuration change that recreates the composition starts
    // the form empty.
    var password by remember { mutableStateOf("") }
    var confirmation by remember { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    // Null means no message. It is set either by the local checks or by a failed save, and cleared
    // by typing in either field.
    var error by remember { mutableStateOf<String?>(null) }
    // Tied to this composable, so a pending updateUser is cancelled if the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // The theme is applied here, so the screen does not rely on a theme from its caller.
    FenletixTheme {
        Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            Column(Modifier.padding(24.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
                Text("Fenletix", fontSize = 35.sp, fontWeight = FontWeight.Bold)
                Text(mwText(language, "Nouveau mot de passe", "New password", "Mot de passe ya sika"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
                // Editing either field clears a shown error.
                OutlinedTextField(password, { password = it; error = null }, label = { Text(mwText(language, "Nouveau mot de passe", "New password", "Mot de passe ya sika")) }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true)
                // Same setup as the first field. Both use the password keyboard and masked
                // display.
                OutlinedTextField(confirmation, { confirmation = it; error = null }, label = { Text(mwText(language, "Confirme le mot de passe", "Confirm the password", "Ndima mot de passe")) }, visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true)
                // Shown between the fields and the button whenever error is non-null.
                error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // The first positional argument is onClick. The checks run synchronously on the
                // main thread before any coroutine starts.
                Button(
                    {
                        // The same minimum as at sign-up, and both entries must match.
                        error = when {
                            // Length is tested first, so a too-short pair that also differs
                            // reports only the length. For example, "abc" and "abd" show the
                            // length message, and "abcdef" and "abcdeg" show the mismatch message.
                            password.length < 6 -> mwText(language, "Le mot de passe doit contenir au moins 6 caractères.", "The password must have at least 6 characters.", "Mot de passe esengeli kozala na ata bilembo 6.")
                            password != confirmation -> mwText(language, "Les deux mots de passe ne correspondent pas.", "The two passwords do not match.", "Ba mot de passe mibale ekokani te.")
                            else -> null
                        }
                        // Reads the value just assigned above, so the save starts only when both
                        // checks passed.
                        if (error == null) {
                            scope.launch {
                                // Disables the button and swaps its label for a spinner until the
                                // call ends.
                                busy = true
                                // this.password is the builder's field. The bare password is the
                                // composable's local state, which Kotlin resolves ahead of the
                                // receiver's member, so the typed value is sent.
                                runCatching { FenletixSupabase.client.auth.updateUser { this.password = password } }
                                    .onSuccess { onDone() }
                                    .onFailure {
                                        // Any exception maps to this one text, and the exception's
                                        // own message is not shown.
                                        error = mwText(
                                            language,
                                            "Impossible d’enregistrer le mot de passe. Le lien a peut-être expiré : demandes-en un nouveau.",
                                            "Unable to save the password. The link may have expired: ask for a new one.",
                                            "Tokoki te kobomba mot de passe. Lien ekoki kozala esili: senga mosusu.",
                                        )
                                    }
                                // Runs after both outcomes. On success it runs after onDone has
                                // already been called.
                                busy = false
                            }
                        }
                    },
                    enabled = !busy && password.isNotEmpty() && confirmation.isNotEmpty(),
                ) {
                    // A fixed 18 dp spinner stands in for the label while busy.
                    if (busy) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    else Text(mwText(language, "Enregistrer", "Save", "Bomba"))
                }
            }
        }
    }
}
