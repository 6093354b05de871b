/*
 * Builds the profile editing form, loads the current profile once into local Compose state, and
 * lets the user edit the text fields and pick or remove an avatar. A changed username is checked
 * with usernameRepository.isAvailable after a pause in typing. Most field values live in
 * MutableState holders, and these are passed whole to EditProfileAvatarContent, removeAvatar and
 * EditProfileSaveAction, so those helpers work on the same values the form shows.
 * usernameAvailability drives both the hint row under the username field and whether Save is
 * enabled. prepareAvatar shrinks and re-encodes image bytes, and any error text is turned into a
 * translated message by profileError.
 */
package com.fenletix.android.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Surface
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.ProfileUsernameRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.ByteArrayOutputStream

/**
 * The opt-in is required by ModalBottomSheet, an experimental Material3 API. onSaved is not called
 * here directly; it is handed to EditProfileSaveAction together with the field states.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditProfileScreen(
    language: String,
    repository: FenletixRepository,
    onSaved: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Wrapped in remember so the same repository instance is reused across recompositions instead
    // of being rebuilt on every frame that redraws the screen.
    val usernameRepository = remember { ProfileUsernameRepository() }
    var linksOpen by remember { mutableStateOf(false) }
    // Each field keeps both the State object and a delegated var. The var reads and writes the
    // holder inside this function, while the holder itself is what gets passed to the helpers.
    // Passing the String would only hand over a copy of its current value.
    val displayNameState = remember { mutableStateOf("") }
    var displayName by displayNameState
    val usernameState = remember { mutableStateOf("") }
    var username by usernameState
    // Holds the normalized username as loaded. Typing back to this value counts as "unchanged", so
    // no availability check runs for it.
    var initialUsername by remember { mutableStateOf("") }
    val bioState = remember { mutableStateOf("") }
    var bio by bioState
    val profileUrlState = remember { mutableStateOf("") }
    var profileUrl by profileUrlState
    val phoneState = remember { mutableStateOf("") }
    var phone by phoneState
    val cityState = remember { mutableStateOf("") }
    var city by cityState
    val countryCodeState = remember { mutableStateOf("") }
    var countryCode by countryCodeState
    val avatarPathState = remember { mutableStateOf<String?>(null) }
    var avatarPath by avatarPathState
    val avatarUriState = remember { mutableStateOf<Uri?>(null) }
    var avatarUri by avatarUriState
    val savingState = remember { mutableStateOf(false) }
    val saving by savingState
    // Starts true, so Save stays disabled and the username effect stays idle until the initial
    // load has finished.
    var loading by remember { mutableStateOf(true) }
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    var usernameAvailability by remember { mutableStateOf(UsernameAvailability.IDLE) }
    // Keyed on Unit, so it runs once each time the screen enters composition. A null profile
    // leaves every field empty, and a thrown exception stores its message in error.
    LaunchedEffect(Unit) {
        runCatching { repository.currentProfile() }
            .onSuccess { profile ->
                if (profile != null) {
                    displayName = profile.displayName.orEmpty()
                    username = profile.username.orEmpty()
                    // Normalizes the raw stored value so it compares equal to what the username
                    // effect normalizes later from the same text.
                    initialUsername = usernameRepository.normalize(username)
                    bio = profile.bio.orEmpty()
                    profileUrl = profile.profileUrl.orEmpty()
                    phone = profile.phone.orEmpty()
                    city = profile.city.orEmpty()
                    countryCode = profile.countryCode.orEmpty()
                    avatarPath = profile.avatarPath
                }
            }
            .onFailure { error = it.message }
        // Runs after both success and failure. A failed load therefore still unlocks the form,
        // with empty fields and the error shown.
        loading = false
    }
    // Keyed on username and loading, so it runs once when loading turns false and restarts on
    // every edit. Each restart cancels the previous run, including a pending delay. As a result,
    // only a 450 ms pause in typing reaches isAvailable.
    LaunchedEffect(username, loading) {
        if (loading) return@LaunchedEffect
        val cleanUsername = usernameRepository.normalize(username)
        // Both a blank value and the originally loaded name reset to IDLE without a network call.
        // For example, a user whose stored name is "ana" who types "ana2" and then deletes the "2"
        // ends at IDLE.
        if (cleanUsername.isBlank() || cleanUsername == initialUsername) {
            usernameAvailability = UsernameAvailability.IDLE
            return@LaunchedEffect
        }
        // The local validity check happens before any request. Malformed names show INVALID and
        // never reach isAvailable.
        if (!usernameRepository.isValid(cleanUsername)) {
            usernameAvailability = UsernameAvailability.INVALID
            return@LaunchedEffect
        }

        // CHECKING is set before the debounce delay, so Save is disabled for the whole pause and
        // not only while the request is in flight.
        usernameAvailability = UsernameAvailability.CHECKING
        // Debounce typing before asking the server.
        delay(450)
        val availability = runCatching { usernameRepository.isAvailable(cleanUsername) }
        // Ignore results for a username the user has already changed.
        if (usernameRepository.normalize(username) == cleanUsername) {
            // A failed request maps to IDLE rather than a blocking state. Save therefore stays
            // enabled when availability could not be determined.
            usernameAvailability = availability.fold(
                onSuccess = { isAvailable ->
                    if (isAvailable) UsernameAvailability.AVAILABLE else UsernameAvailability.TAKEN
                },
                onFailure = { UsernameAvailability.IDLE },
            )
        }
    }
    // The callback receives null when the picker is cancelled. That case is ignored, so an earlier
    // pick or the stored avatar is kept.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            avatarUri = uri
            error = null
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp)
            .padding(top = 0.dp, bottom = 36.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        Text(mwText(language, "Modifier le profil", "Edit profile", "Bongisa profil"), fontSize = 30.sp, fontWeight = FontWeight.Bold)
        if (loading) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        // The whole circle opens the picker only while not saving. The floating camera button
        // beside it launches the picker regardless of saving.
        Box(Modifier.align(Alignment.CenterHorizontally), contentAlignment = Alignment.BottomEnd) {
            Surface(
                Modifier
                    .size(112.dp)
                    .clickable(enabled = !saving) { launcher.launch("image/*") },
                shape = CircleShape,
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
            ) {
                // Receives the uri and path holders rather than their values, so it can show a
                // newly picked image in preference to the stored path.
                EditProfileAvatarContent(repository, language, avatarUriState, avatarPathState)
            }
            SmallFloatingActionButton(
                onClick = { launcher.launch("image/*") },
                containerColor = MaterialTheme.colorScheme.primary,
            ) {
                Icon(Icons.Default.PhotoCamera, contentDescription = null)
            }
        }
        // The label priority matches the avatar state. A fresh pick wins over a stored path, and
        // with neither present the text prompts the user to add a photo.
        Text(
            mwText(
                language,
                if (avatarUri != null) "Nouvelle photo sélectionnée" else if (!avatarPath.isNullOrBlank()) "Photo actuelle enregistrée" else "Ajouter une photo de profil",
                if (avatarUri != null) "New photo selected" else if (!avatarPath.isNullOrBlank()) "Current photo saved" else "Add a profile photo",
                if (avatarUri != null) "Photo ya sika eponami" else if (!avatarPath.isNullOrBlank()) "Photo ya sikoyo ebombami" else "Bakisa photo ya profil",
            ),
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.align(Alignment.CenterHorizontally),
        )
        // Shown whenever there is something to remove. What it removes depends on which kind of
        // photo is present.
        if (!avatarPath.isNullOrBlank() || avatarUri != null) {
            TextButton(
                onClick = {
                    if (avatarUri != null) {
                        avatarUri = null
                    } else {
                        // An unsaved pick is just discarded locally, which falls back to the
                        // stored photo. Only a stored photo triggers removeAvatar. That call runs
                        // in the composition-bound scope, so it is cancelled if the screen leaves
                        // composition.
                        scope.launch { removeAvatar(savingState, repository, avatarPathState, errorState) }
                    }
                },
                enabled = !saving,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            ) {
                Icon(Icons.Default.Delete, contentDescription = null)
                Spacer(Modifier.width(6.dp))
                Text(mwText(language, "Supprimer la photo", "Remove photo", "Longola photo"))
            }
        }
        Text(mwText(language, "Profil public", "Public profile", "Profil public"), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = displayName,
            onValueChange = { displayName = it },
            label = { Text(mwText(language, "Nom affiché", "Display name", "Kombo")) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // removePrefix strips a single leading "@" that the user types or pastes. The field
        // already shows "@" as a visual prefix, so the stored value never carries one.
        OutlinedTextField(
            value = username,
            onValueChange = { username = it.removePrefix("@") },
            label = { Text(mwText(language, "Nom d’utilisateur", "Username", "Username")) },
            prefix = { Text("@") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )

        // IDLE renders nothing. Each other state shows a one-line hint whose colour matches its
        // meaning: primary for available, error for taken, tertiary for invalid.
        when (usernameAvailability) {
            UsernameAvailability.CHECKING -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(14.dp))
                Spacer(Modifier.width(7.dp))
                Text(mwText(language, "Vérification du nom d’utilisateur…", "Checking username…", "Tozali kotala username…"), fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            UsernameAvailability.AVAILABLE -> Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.CheckCircle, contentDescription = null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(7.dp))
                Text(mwText(language, "Ce nom d’utilisateur est disponible.", "This username is available.", "Username oyo ezali libre."), fontSize = 12.sp, color = MaterialTheme.colorScheme.primary)
            }
            UsernameAvailability.TAKEN -> Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Error, contentDescription = null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.error)
                Spacer(Modifier.width(7.dp))
                Text(mwText(language, "Ce nom d’utilisateur est déjà utilisé.", "This username is already taken.", "Username oyo esili kozwa."), fontSize = 12.sp, color = MaterialTheme.colorScheme.error)
            }
            UsernameAvailability.INVALID -> Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(Icons.Default.Error, contentDescription = null, Modifier.size(16.dp), tint = MaterialTheme.colorScheme.tertiary)
                Spacer(Modifier.width(7.dp))
                Text(mwText(language, "3 à 30 lettres, chiffres, points ou tirets bas.", "Use 3 to 30 letters, numbers, dots or underscores.", "Salela caractères 3 kino 30."), fontSize = 12.sp, color = MaterialTheme.colorScheme.tertiary)
            }
            UsernameAvailability.IDLE -> Unit
        }
        OutlinedTextField(
            value = bio,
            onValueChange = { bio = it },
            label = { Text("Bio") },
            modifier = Modifier.fillMaxWidth(),
            minLines = 3,
            maxLines = 6,
        )
        OutlinedTextField(
            value = profileUrl,
            onValueChange = { profileUrl = it },
            label = { Text(mwText(language, "Lien du profil", "Profile link", "Lien ya profil")) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )

        OutlinedButton(
            onClick = { linksOpen = true },
            modifier = Modifier.fillMaxWidth().height(52.dp),
            shape = RoundedCornerShape(16.dp),
        ) {
            Icon(Icons.Default.Link, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text(
                mwText(language, "Gérer mes liens", "Manage my links", "Tambwisa ba liens"),
                fontWeight = FontWeight.SemiBold,
            )
        }
        Text(mwText(language, "Localisation", "Location", "Esika"), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = city,
            onValueChange = { city = it },
            label = { Text(mwText(language, "Ville", "City", "Engumba")) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        // The input is uppercased and cut to two characters as it is typed, so "caN" becomes "CA".
        // Fewer than two letters is still accepted here.
        OutlinedTextField(
            value = countryCode,
            onValueChange = { countryCode = it.uppercase().take(2) },
            label = { Text(mwText(language, "Code pays (ex. CA)", "Country code (e.g. CA)", "Code ya mboka")) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        Text(mwText(language, "Contact", "Contact", "Contact"), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it },
            label = { Text(mwText(language, "Téléphone", "Phone", "Téléphone")) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
        )
        Text(
            mwText(language, "Ton numéro reste privé et n’est pas affiché sur ton profil public.", "Your phone number stays private and is not shown on your public profile.", "Numéro na yo etikali privé."),
            fontSize = 12.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Any stored message, whether from the load, the picker reset or a save, is shown through
        // profileError. This means unknown messages appear as the generic save failure.
        error?.let { Text(profileError(language, it), color = MaterialTheme.colorScheme.error) }
        // Save is blocked while a check is pending or has rejected the name. IDLE and AVAILABLE
        // both allow it, so an unchanged username never blocks saving.
        val usernameBlocked = usernameAvailability == UsernameAvailability.CHECKING ||
            usernameAvailability == UsernameAvailability.TAKEN ||
            usernameAvailability == UsernameAvailability.INVALID
        // The picked photo is uploaded first, then the fields are saved (saveEditProfile).
        Button(
            onClick = EditProfileSaveAction(
                scope, avatarUriState, avatarPathState, repository, savingState, context, errorState,
                displayNameState, usernameState, bioState, profileUrlState, phoneState, cityState, countryCodeState,
                onSaved,
            ),
            enabled = !saving && !loading && !usernameBlocked,
            modifier = Modifier.fillMaxWidth().height(54.dp),
            shape = RoundedCornerShape(16.dp),
        ) {
            if (saving) {
                CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
            } else {
                Text(mwText(language, "Enregistrer", "Save", "Bomba"), fontWeight = FontWeight.Bold)
            }
        }
    }
    // Drawn after the Column so the sheet overlays the form. The trailing lambda given to
    // ProfileLinksEditorScreen closes the sheet the same way dismissing it does.
    if (linksOpen) {
        ModalBottomSheet(onDismissRequest = { linksOpen = false }) {
            Box(Modifier.fillMaxWidth().fillMaxHeight(0.94f), contentAlignment = Alignment.TopStart) {
                ProfileLinksEditorScreen(language) { linksOpen = false }
            }
        }
    }
}

/**
 * Maps raw error text to a translated message by substring search. Any text containing none of the
 * known codes, including an empty message, gets the generic "Unable to save changes" text.
 */
private fun profileError(language: String, error: String): String {
    return when {
        // Branches are tested in order, so text containing several codes gets the first one that
        // matches. For example, a message with both USERNAME_TAKEN and INVALID_AVATAR shows the
        // username message.
        error.contains("USERNAME_TAKEN") -> mwText(
            language,
            "Ce nom d’utilisateur est déjà utilisé.",
            "This username is already taken.",
            "Username oyo esili kozwa.",
        )
        error.contains("INVALID_USERNAME") -> mwText(
            language,
            "Le nom d’utilisateur doit contenir 3 à 30 lettres, chiffres, points ou tirets bas.",
            "Username must contain 3 to 30 letters, numbers, dots or underscores.",
            "Username ezali valide te.",
        )
        error.contains("INVALID_COUNTRY_CODE") -> mwText(
            language,
            "Le code pays doit contenir 2 lettres.",
            "Country code must contain 2 letters.",
            "Code ya mboka esengeli kozala lettres 2.",
        )
        error.contains("INVALID_AVATAR") -> mwText(
            language,
            "Cette photo ne peut pas être utilisée.",
            "This photo cannot be used.",
            "Photo oyo ekoki kosalelama te.",
        )
        else -> mwText(
            language,
            "Impossible d’enregistrer les modifications.",
            "Unable to save changes.",
            "Tokoki te kobomba mbongwana.",
        )
    }
}

// Downscales the image so its longest side is at most 1440 px and re-encodes it as JPEG.
internal fun prepareAvatar(input: ByteArray): ByteArray {
    // decodeByteArray returns null for bytes it cannot decode. error() then throws an
    // IllegalStateException whose message matches the INVALID_AVATAR branch of profileError.
    val original = BitmapFactory.decodeByteArray(input, 0, input.size)
        ?: error("INVALID_AVATAR")
    val maxDimension = 1_440
    // The factor is capped at 1, so images are only ever shrunk. For example, 4000×3000 gives
    // 1440/4000 = 0.36, producing 1440×1080, while 1000×800 gives min(1, 1.44) = 1 and stays the
    // same size.
    val factor = minOf(1f, maxDimension.toFloat() / maxOf(original.width, original.height))
    val bitmap = if (factor < 1f) {
        // coerceAtLeast(1) keeps a very thin side from truncating to zero. For example, 10000×5
        // scaled by 0.144 would give a height of 0.72, which becomes 0 after toInt, but is kept at
        // 1.
        Bitmap.createScaledBitmap(
            original,
            (original.width * factor).toInt().coerceAtLeast(1),
            (original.height * factor).toInt().coerceAtLeast(1),
            true,
        )
    } else {
        // Images that are already small enough skip scaling but still pass through the JPEG
        // re-encode below, so the output is always JPEG whatever the input format.
        original
    }
    // The JPEG quality is 88 on the 0–100 scale. The use block closes the stream once the bytes
    // have been copied out.
    return ByteArrayOutputStream().use { output ->
        bitmap.compress(Bitmap.CompressFormat.JPEG, 88, output)
        output.toByteArray()
    }
}
