/*
 * Renders the body of the signed-in user's profile as the content of one lazy-list item: the
 * avatar with three counters, the name, handle and bio, a links row, edit and share buttons, an
 * organizer dashboard chip, two activity tiles and an events section. All data arrives through
 * MutableState holders and callbacks that the caller owns. The composable reads stats, links,
 * events and the loading flag from those holders, and it writes back only to linksOpenState. Every
 * visible string goes through mwText, which receives three variants and picks one by language.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.EventAvailable
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixProfile
import com.fenletix.android.data.FenletixProfileLink
import com.fenletix.android.data.FenletixProfileSocialStats
import com.fenletix.android.data.FenletixRepository

/**
 * Works as a stateless view over caller-held state: it recomposes whenever the caller updates
 * statsState, profileLinksState, profileEventsState or eventsLoadingState, and it runs no loading
 * of its own.
 */
@Composable
internal fun LazyItemScope.ProfileActivityScreenItem(
    profile: FenletixProfile,
    onOrganizerDashboard: () -> Unit,
    language: String,
    repository: FenletixRepository,
    onEvents: () -> Unit,
    onFollowers: (String) -> Unit,
    onFollowing: (String) -> Unit,
    statsState: MutableState<FenletixProfileSocialStats?>,
    profileLinksState: MutableState<List<FenletixProfileLink>>,
    linksOpenState: MutableState<Boolean>,
    onEditProfile: () -> Unit,
    onShareProfile: (String) -> Unit,
    onTickets: () -> Unit,
    onBookings: () -> Unit,
    profileEventsState: MutableState<List<FenletixEvent>>,
    eventsLoadingState: MutableState<Boolean>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The avatar URL comes from the repository's profileAvatarPublicUrl. The name falls back
        // from displayName to username and then to the literal "M", so the avatar always gets a
        // non-null name.
        val avatarUrl = repository.profileAvatarPublicUrl(profile.avatarPath)
        val displayName = profile.displayName ?: profile.username ?: "M"
        PublicProfileAvatar(avatarUrl, displayName)
        Spacer(Modifier.width(20.dp))
        Row(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Each counter shows "—" while statsState holds null or that count is null. The events
            // counter calls onEvents directly, while followers and following pass profile.id to
            // their callbacks.
            ProfileStat(statsState.value?.eventsCount?.toString() ?: "—", mwText(language, "Événements", "Events", "Milulu"), onEvents)
            ProfileStat(statsState.value?.followersCount?.toString() ?: "—", mwText(language, "Abonnés", "Followers", "Balandeli")) { onFollowers(profile.id) }
            ProfileStat(statsState.value?.followingCount?.toString() ?: "—", mwText(language, "Abonnements", "Following", "Oyo olandaka")) { onFollowing(profile.id) }
        }
    }
    Spacer(Modifier.height(17.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Unlike the avatar, this title falls back to a translated "My profile" label when both
        // displayName and username are null.
        Text(
            profile.displayName ?: profile.username ?: mwText(language, "Mon profil", "My profile", "Profil na ngai"),
            fontSize = 19.sp,
            fontWeight = FontWeight.Bold
        )
        // The verified badge has a null content description, so screen readers skip it.
        if (profile.isVerified) {
            Spacer(Modifier.width(5.dp))
            Icon(
                Icons.Default.Verified,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
    // This normalises the handle to exactly one leading "@": "alice" becomes "@alice", and
    // "@alice" stays unchanged.
    profile.username?.let { username ->
        Text(
            text = if (username.startsWith("@")) username else "@$username",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 14.sp
        )
    }
    // A null or blank bio, such as "   ", shows neither the spacer nor the text.
    profile.bio?.takeIf { it.isNotBlank() }?.let { bio ->
        Spacer(Modifier.height(6.dp))
        Text(bio, fontSize = 14.sp)
    }
    // The links row appears only when at least one link exists. Tapping anywhere on it sets
    // linksOpenState to true, and nothing in this composable sets it back to false.
    if (profileLinksState.value.isNotEmpty()) {
        Spacer(Modifier.height(9.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { linksOpenState.value = true }
                .padding(vertical = 5.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(Icons.Default.Link, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            // Only the host of the first link is shown, as computed by profileLinkHost. The
            // remaining links are counted, not listed.
            Text(
                profileLinkHost(profileLinksState.value.first()),
                fontWeight = FontWeight.SemiBold,
                maxLines = 1
            )
            // The suffix counts the links after the first. With 3 links the English text reads
            // "and 2 more". The French variant adds the plural "s" only when the size is above 2,
            // so 2 links give "et 1 autre" and 3 give "et 2 autres".
            if (profileLinksState.value.size > 1) {
                Spacer(Modifier.width(6.dp))
                Text(
                    mwText(
                        language,
                        "et ${profileLinksState.value.size - 1} autre${if (profileLinksState.value.size > 2) "s" else ""}",
                        "and ${profileLinksState.value.size - 1} more",
                        "mpe ${profileLinksState.value.size - 1} mosusu"
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                    maxLines = 1
                )
            }
        }
    }
    Spacer(Modifier.height(20.dp))
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        OutlinedButton(onClick = onEditProfile, modifier = Modifier.weight(1f)) {
            Text(mwText(language, "Modifier le profil", "Edit profile", "Kobongola profil"))
        }
        // The share callback receives a profile URL built from profile.id rather than the
        // username.
        OutlinedButton(
            onClick = { onShareProfile("https://app.example/profile/${profile.id}") },
            modifier = Modifier.weight(1f)
        ) {
            Text(mwText(language, "Partager le profil", "Share profile", "Kokabola profil"))
        }
    }
    Spacer(Modifier.height(24.dp))
    // The clickable is applied to the surface's modifier, so a tap anywhere on the chip calls
    // onOrganizerDashboard.
    Surface(
        modifier = Modifier.clickable(onClick = onOrganizerDashboard),
        shape = RoundedCornerShape(21.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f),
    ) {
        Text(
            mwText(language, "Performance extérieure • Tableau organisateur", "Public performance • Organizer dashboard", "Misala ya libanda • Tableau ya organisateur"),
            modifier = Modifier.padding(14.dp),
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
    Spacer(Modifier.height(28.dp))
    Text(mwText(language, "Mon activité", "My activity", "Misala na ngai"), fontSize = 20.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(14.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Both tiles use weight(1f), so they split the row's width equally after the 12dp gap.
        ActivityTile(
            Modifier.weight(1f),
            Icons.Default.ConfirmationNumber,
            mwText(language, "Mes billets", "My tickets", "Batike na ngai"),
            onTickets
        )
        ActivityTile(
            Modifier.weight(1f),
            Icons.Default.EventAvailable,
            mwText(language, "Réservations", "Bookings", "Bobombi"),
            onBookings
        )
    }
    Spacer(Modifier.height(30.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(mwText(language, "Mes événements", "My events", "Milulu na ngai"), fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(
                mwText(language, "Tes prochains événements", "Your upcoming events", "Milulu na yo oyo ezali koya"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 12.sp
            )
        }
        // The "see all" button appears only when events are present. It calls onEvents, the same
        // callback as the events counter and every event card.
        if (profileEventsState.value.isNotEmpty()) {
            TextButton(onClick = onEvents) {
                // The label is built for the current language, and its Content is composed inside
                // that object's scope.
                with(ProfileActivitySeeAllLabel(language)) { Content() }
            }
        }
    }
    Spacer(Modifier.height(12.dp))
    // The branches are checked in order. Loading wins even when events are already in the list:
    // with the flag true and 3 stored events, only the progress bar shows. The empty placeholder
    // appears only once loading is false.
    if (eventsLoadingState.value) {
        LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
    } else if (profileEventsState.value.isEmpty()) {
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(22.dp),
            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f),
        ) {
            Column(
                modifier = Modifier.padding(22.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    mwText(
                        language,
                        "Aucun événement pour le moment",
                        "No events yet",
                        "Ezali lisusu te na milulu",
                    ),
                    fontWeight = FontWeight.SemiBold,
                )
                Text(
                    mwText(
                        language,
                        "Découvre les sorties populaires.",
                        "Discover popular events.",
                        "Mona milulu ya nkolo.",
                    ),
                    fontSize = 13.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    } else {
        // This is a plain Column, not a lazy list, so every event card is composed at once inside
        // this single lazy item.
        Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
            // Every card gets the same tap handler, which opens the events screen. The tapped
            // event is not passed on. No card shows its price.
            profileEventsState.value.forEach { event ->
                FenletixEditorialLeadCard(language, event, showPrice = false) { onEvents() }
            }
        }
    }
    Spacer(Modifier.height(42.dp))
}

/** One counter of the profile: value over label; the whole column is tappable. */
@Composable
private fun ProfileStat(value: String, label: String, onClick: () -> Unit) {
    // The clickable comes before the padding, so the touch target includes the 6dp horizontal and
    // 4dp vertical padding around the text.
    Column(
        modifier = Modifier.clickable(onClick = onClick).padding(horizontal = 6.dp, vertical = 4.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(value, fontSize = 20.sp, fontWeight = FontWeight.Bold)
        // The label is limited to one line, so a longer translation is cut off rather than
        // wrapped.
        Text(label, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1)
    }
}
