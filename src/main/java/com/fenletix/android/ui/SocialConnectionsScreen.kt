/*
 * Shows one user's followers or following list from the repository, with loading, error, private,
 * empty and list states. A LaunchedEffect loads the list, keyed on the listed user, the kind and
 * the signed-in user. For the viewer's own following list it also loads a privacy flag, which
 * unlocks a switch card above the list. Tapping a row opens the profile in a bottom sheet, and
 * from that sheet a nested copy of this screen or an event dialog can open. Some states are kept
 * as MutableState holders so updateFollowingPrivacy and ProfileSelectAction can write them.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixSocialConnectionsResponse
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SocialConnectionsScreen(
    language: String,
    repository: FenletixRepository,
    userId: String,
    kind: String,
    onProfile: (String) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // The holder is kept as well as the delegate so it can be handed to updateFollowingPrivacy.
    // Both read and write the same value.
    val responseState = remember { mutableStateOf<FenletixSocialConnectionsResponse?>(null) }
    var response by responseState
    // Starts true so the first frame shows the progress bar before the effect has run.
    var loading by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }
    val selectedProfileIdState = remember { mutableStateOf<String?>(null) }
    var selectedProfileId by selectedProfileIdState
    var selectedEvent by remember { mutableStateOf<FenletixEvent?>(null) }
    // Null means the flag is not loaded or does not apply. The privacy card stays hidden until it
    // is non-null.
    val ownPrivacyState = remember { mutableStateOf<Boolean?>(null) }
    var ownPrivacy by ownPrivacyState
    val privacySavingState = remember { mutableStateOf(false) }
    val privacySaving by privacySavingState
    val privacyErrorState = remember { mutableStateOf<String?>(null) }
    var privacyError by privacyErrorState

    // Read on every recomposition rather than remembered. It is also an effect key, so a change of
    // signed-in user reloads the list.
    val ownUserId = repository.currentUserId()
    val isOwnList = ownUserId == userId
    // Pairs a user id with a kind string, "followers" or "following", for the nested sheet.
    var nestedSocial by remember { mutableStateOf<Pair<String, String>?>(null) }

    // A change in any key cancels the running load and starts a new one for the new user or kind.
    LaunchedEffect(userId, kind, ownUserId) {
        loading = true
        // On failure the previous response is kept. The failed branch comes before the response
        // branches below, so the error text shows instead of the stale list.
        runCatching { repository.socialConnections(userId, kind) }
            .onSuccess {
                response = it
                failed = false
            }
            .onFailure { failed = true }

        // On failure only privacyError is set and ownPrivacy stays null. The error text sits
        // inside the card block, so it does not appear for this failure.
        if (kind == "following" && isOwnList) {
            runCatching { repository.getFollowingPrivacy() }
                .onSuccess { ownPrivacy = it }
                .onFailure { privacyError = it.message }
        }
        // Cleared only after both calls, so the progress bar also covers the privacy fetch.
        loading = false
    }

    // Only "followers" gets follower wording. Any other kind string, not just "following", gets
    // the following title.
    val title = mwText(
        language,
        when (kind) {
            "followers" -> "Abonnés"
            else -> "Abonnements"
        },
        when (kind) {
            "followers" -> "Followers"
            else -> "Following"
        },
        when (kind) {
            "followers" -> "Balandi"
            else -> "Oyo olandi"
        },
    )

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 20.dp, vertical = 20.dp)
    ) {
        Text(title, fontSize = 30.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(12.dp))

        // All three conditions must hold, so the card appears only on the viewer's own following
        // list once the privacy flag has loaded.
        if (kind == "following" && isOwnList && ownPrivacy != null) {
            Surface(
                shape = MaterialTheme.shapes.large,
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(15.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Column(Modifier.weight(1f)) {
                        Text(
                            mwText(language, "Liste privée", "Private following list", "Liste privé"),
                            fontWeight = FontWeight.Bold
                        )
                        Text(
                            mwText(
                                language,
                                "Masque aux autres personnes les comptes que tu suis.",
                                "Hide the accounts you follow from other people.",
                                "Bomba na bato mosusu ba comptes oyo olandi."
                            ),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 12.sp
                        )
                    }
                    // Disabled while privacySaving is true, so a second toggle cannot start while
                    // one is pending.
                    Switch(
                        checked = ownPrivacy == true,
                        enabled = !privacySaving,
                        // State changes only after the server accepts the change, and the
                        // "Private list" footer follows without reloading the list. On failure
                        // the switch stays at its old position.
                        onCheckedChange = { enabled ->
                            scope.launch {
                                // The state holders themselves are passed, so the helper updates
                                // the switch, spinner, error and response directly.
                                updateFollowingPrivacy(privacySavingState, privacyErrorState, repository, enabled, ownPrivacyState, responseState)
                            }
                        }
                    )
                }
            }
            // The message text is never shown. Any non-null value shows the same localized line.
            privacyError?.let {
                Text(
                    mwText(language, "Impossible de modifier la confidentialité.", "Unable to update privacy.", "Tokoki te kobongola confidentialité."),
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.error
                )
            }
            Spacer(Modifier.height(12.dp))
        }

        when {
            // Branches are checked in order: loading, then failure, then locked, empty and list. A
            // reload after an error therefore shows the bar, not the old error.
            loading -> LinearProgressIndicator(Modifier.fillMaxWidth())
            failed -> Text(
                mwText(language, "Impossible de charger cette liste.", "Unable to load this list.", "Tokoki te kofungola liste oyo."),
                color = MaterialTheme.colorScheme.error
            )
            // Matches only a loaded response with canView explicitly false. A null response falls
            // through. weight(1f) centers the lock in the remaining height.
            response?.canView == false -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(42.dp))
                    Spacer(Modifier.height(10.dp))
                    Text(mwText(language, "Cette liste est privée.", "This list is private.", "Liste oyo ezali privé."), fontWeight = FontWeight.Bold)
                }
            }
            // Compared with true because items is nullable. Null items skip this branch and reach
            // the list branch, which treats them as empty.
            response?.items?.isEmpty() == true -> Box(Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                Text(
                    mwText(
                        language,
                        if (kind == "followers") "Aucun abonné pour le moment." else "Aucun abonnement pour le moment.",
                        if (kind == "followers") "No followers yet." else "Not following anyone yet.",
                        if (kind == "followers") "Molandi moko te naino." else "Alandi moto moko te naino."
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // If the response is null while neither loading nor failed, no branch matches and
            // nothing is drawn under the title.
            response != null -> LazyColumn(Modifier.weight(1f)) {
                val items = response?.items.orEmpty()
                // Ids must be unique within the list, because LazyColumn rejects duplicate keys.
                items(items, key = { it.id }) { profile ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = ProfileSelectAction(profile, onProfile, selectedProfileIdState))
                            .padding(vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        SocialAvatar(profile.profileImageUrl, profile.displayName)
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(profile.displayName, fontWeight = FontWeight.Bold, maxLines = 1)
                            Text("@${profile.username}", color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
                        }
                        Icon(Icons.Default.ChevronRight, contentDescription = null)
                    }
                    HorizontalDivider()
                }
                // Added as a single item after all rows, so it scrolls with the list.
                response?.let { item { SocialConnectionsCountLabel(language, it).Content(this) } }
                item {
                    // Reads response again at composition, so a new value written to responseState
                    // redraws the footer.
                    val current = response
                    if (current?.isPrivate == true) {
                        Text(
                            mwText(language, "Liste privée", "Private list", "Liste privé"),
                            modifier = Modifier.padding(top = 12.dp),
                            fontSize = 12.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
            }
        }
    }

    // Tapping a row opens the profile in a sheet rather than navigating. The sheet closes only by
    // dismissal; a signed-out follow tap does nothing here.
    selectedProfileId?.let { profileId ->
        ModalBottomSheet(onDismissRequest = { selectedProfileId = null }) {
            // The profile sheet fills 94% of the available height. The nested list sheet uses 92%.
            Box(Modifier.fillMaxWidth().fillMaxHeight(0.94f)) {
                PublicProfileScreen(
                    language = language,
                    repository = repository,
                    userId = profileId,
                    onAuthenticate = {},
                    onFollowers = { nestedSocial = profileId to "followers" },
                    onFollowing = { nestedSocial = profileId to "following" },
                    onEvent = { selectedEvent = it },
                )
            }
        }
    }

    // This sheet is separate state from the profile sheet, so both can be open at once. The nested
    // screen keeps its own state and can open further sheets of its own.
    nestedSocial?.let { (id, nestedKind) ->
        ModalBottomSheet(onDismissRequest = { nestedSocial = null }) {
            Box(Modifier.fillMaxWidth().fillMaxHeight(0.92f)) {
                SocialConnectionsScreen(
                    language = language,
                    repository = repository,
                    userId = id,
                    kind = nestedKind,
                    onProfile = {},
                )
            }
        }
    }

    // The dialog text joins the non-null fields with a bullet. For example, startsAt "20:00", a
    // null venue and city "Kinshasa" give "20:00 • Kinshasa"; if all three are null the text is
    // empty.
    selectedEvent?.let { event ->
        AlertDialog(
            onDismissRequest = { selectedEvent = null },
            confirmButton = { TextButton(onClick = { selectedEvent = null }) { dismissLabel() } },
            title = { Text(event.title) },
            text = {
                Text(listOfNotNull(event.startsAt, event.venueName, event.city).joinToString(" • "))
            },
        )
    }
}

/**
 * Draws a 50 dp circle with the first letter of fallback in uppercase, for example "ana" gives
 * "A". The image is drawn over that letter only when the URL is not null or blank. An empty
 * fallback leaves the circle without a letter.
 */
@Composable
internal fun SocialAvatar(imageUrl: String?, fallback: String) {
    Box(Modifier.size(50.dp).clip(CircleShape), contentAlignment = Alignment.Center) {
        Surface(Modifier.fillMaxSize(), shape = CircleShape, color = MaterialTheme.colorScheme.surfaceVariant) {
            Box(contentAlignment = Alignment.Center) {
                Text(fallback.take(1).uppercase(), fontWeight = FontWeight.Bold)
            }
        }
        if (!imageUrl.isNullOrBlank()) {
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}

/**
 * Fixed label that is not passed through mwText, so it reads "OK" in every language.
 */
@Composable
private fun dismissLabel() = Text("OK")
