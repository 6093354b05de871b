/*
 * Shows an editor where the signed-in user changes their profile links and saves them. On first
 * composition it loads the user's links through the repository into the local `links` list. Every
 * edit, add or delete replaces that list with a new one, and Save passes the whole list to the
 * repository. `isLoading` and `isSaving` control the progress indicators and the Save button. A
 * failure in either the load or the save sets `error`, which shows one fixed message.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText
import com.fenletix.android.core.FenletixSupabase
import com.fenletix.android.data.FenletixProfileLink
import com.fenletix.android.data.ProfileLinksRepository
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.launch

@Composable
fun ProfileLinksEditorScreen(
    language: String,
    onSaved: () -> Unit
) {
    // `remember` keeps one repository instance across recompositions, so load and save go through
    // the same object.
    val repository = remember { ProfileLinksRepository() }
    val scope = rememberCoroutineScope()
    // Working copy of the links being edited; each change assigns a new list so Compose sees a new
    // value and recomposes.
    var links by remember { mutableStateOf<List<FenletixProfileLink>>(emptyList()) }
    var isLoading by remember { mutableStateOf(true) }
    var isSaving by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // The `Unit` key runs this once when the screen enters composition, not on each recomposition.
    // With no signed-in user the thrown `AUTH_REQUIRED` exception goes to `onFailure` like any
    // repository error.
    LaunchedEffect(Unit) {
        runCatching {
            val userId = FenletixSupabase.client.auth.currentUserOrNull()?.id
                ?: throw IllegalStateException("AUTH_REQUIRED")
            repository.load(userId)
        }.onSuccess { loaded ->
            links = loaded
        }.onFailure {
            // Only whether error is non-null matters for the UI, because the message shown below
            // is fixed text, so a failure without a message stores an empty one.
            error = it.message.orEmpty()
        }
        // Runs after either outcome, so Save becomes enabled even when loading failed and `links`
        // is still empty.
        isLoading = false
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
            .padding(bottom = 36.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Link, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.width(10.dp))
            Text(
                text = mwText(language, "Liens", "Links", "Ba liens"),
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Text(
            text = mwText(
                language,
                "Tu peux afficher jusqu’à 3 liens sur ton profil.",
                "You can display up to 3 links on your profile.",
                "Okoki kolakisa ba liens kino 3 na profil na yo."
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // Shown only while the first load runs; the cards below render from whatever `links` holds
        // at that moment.
        if (isLoading) {
            LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        // Each card's callbacks capture its `index` and `link` from this composition. For example,
        // with three links, typing in the second card rebuilds the list with only element 1
        // replaced, copying the other field from the captured `link`.
        links.forEachIndexed { index, link ->
            Card(shape = RoundedCornerShape(18.dp)) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    OutlinedTextField(
                        value = link.title,
                        onValueChange = { value ->
                            links = links.toMutableList().also { it[index] = link.copy(title = value) }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = {
                            Text(mwText(language, "Titre", "Title", "Tiltre"))
                        },
                        singleLine = true
                    )
                    OutlinedTextField(
                        value = link.url,
                        onValueChange = { value ->
                            links = links.toMutableList().also { it[index] = link.copy(url = value) }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("URL") },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Uri,
                            capitalization = KeyboardCapitalization.None
                        ),
                        singleLine = true
                    )
                    // Removing shifts later entries down one index. The next recomposition
                    // rebuilds the cards, so each callback gets its new position.
                    TextButton(
                        onClick = {
                            links = links.toMutableList().also { it.removeAt(index) }
                        }
                    ) {
                        Text(mwText(language, "Supprimer", "Delete", "Bobebi"))
                    }
                }
            }
        }

        // The add button is hidden once three entries exist, for example after loading three links
        // or adding a third. Each new entry starts with an empty title and URL.
        if (links.size < 3) {
            OutlinedButton(
                onClick = { links = links + FenletixProfileLink("", "") },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                Icon(Icons.Default.AddCircle, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text(
                    mwText(language, "Ajouter un lien", "Add a link", "Bakisa lien"),
                    fontWeight = FontWeight.SemiBold
                )
            }
        }

        // Only whether `error` is null decides if this appears; the stored message itself is never
        // displayed.
        error?.let {
            Text(
                text = mwText(
                    language,
                    "Impossible de charger ou d’enregistrer les liens.",
                    "Unable to load or save links.",
                    "Tokoki te kosala ba liens."
                ),
                color = MaterialTheme.colorScheme.error
            )
        }

        // Disabled while the first load or a save is running, so a second tap can't start an
        // overlapping save.
        Button(
            modifier = Modifier
                .fillMaxWidth()
                .height(54.dp),
            enabled = !isLoading && !isSaving,
            shape = RoundedCornerShape(16.dp),
            onClick = {
                scope.launch {
                    isSaving = true
                    // Clears any earlier error so a stale message disappears while the new attempt
                    // runs.
                    error = null
                    runCatching {
                        val userId = FenletixSupabase.client.auth.currentUserOrNull()?.id
                            ?: throw IllegalStateException("AUTH_REQUIRED")
                        // Sends the current list exactly as edited, including any entries the user
                        // left blank.
                        repository.save(userId, links)
                    }.onSuccess {
                        // Called only after a successful save; the screen's state is left for the
                        // caller to handle.
                        onSaved()
                    }.onFailure {
                        error = it.message.orEmpty()
                    }
                    // Reset after success or failure, which re-enables the button and restores its
                    // label.
                    isSaving = false
                }
            }
        ) {
            // The button shows a spinner in place of the label while saving, and stays disabled
            // through `isSaving`.
            if (isSaving) {
                CircularProgressIndicator(Modifier.size(22.dp), strokeWidth = 2.dp)
            } else {
                Text(mwText(language, "Enregistrer", "Save", "Bomba"), fontWeight = FontWeight.Bold)
            }
        }
    }
}
