/*
 * Shows the profile avatar as a person icon, tinted with the theme's primary color and centered in
 * a Box, with an image drawn over it when an image source exists. The caller owns both state
 * holders. Because their values are read during composition, the avatar recomposes whenever the
 * picked photo or the stored path changes. The stored path becomes a URL through the repository
 * only when no photo has been picked.
 */
package com.fenletix.android.ui

import android.net.Uri

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixRepository

@Composable
fun EditProfileAvatarContent(
    repository: FenletixRepository,
    language: String,
    selectedPhoto: MutableState<Uri?>,
    avatarPath: MutableState<String?>
) {
    Box(
        contentAlignment = Alignment.Center
    ) {
        Icon(
            imageVector = Icons.Default.Person,
            contentDescription = null,
            modifier = Modifier
                .size(42.dp),
            tint = MaterialTheme.colorScheme.primary
        )
        // A newly picked photo takes precedence over the stored avatar
        val displayUri = selectedPhoto.value ?: repository.profileAvatarPublicUrl(avatarPath.value)

        // When displayUri is null, nothing covers the icon, so it serves as the placeholder.
        if (displayUri != null) {
            // Declared after the Icon, so it draws on top of it and is clipped to a circle with
            // center-crop scaling.
            AsyncImage(
                model = displayUri,
                contentDescription = mwText(language, "Photo de profil", "Profile photo", "Photo ya profil"),
                modifier = Modifier.fillMaxSize().clip(CircleShape),
                contentScale = ContentScale.Crop
            )
        }
    }
}
