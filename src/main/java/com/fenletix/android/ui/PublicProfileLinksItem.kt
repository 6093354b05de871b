/*
 * Draws one tappable card row for a profile's links: a link icon in a tinted circle, the first
 * link's title and host, and a trailing chevron. Tapping anywhere on the row only sets the shared
 * linksOpen state to true, so any view that shows the full link list has to observe that state.
 * Both states are read during composition, so replacing the list or resetting the flag recomposes
 * the row.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Link
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.data.FenletixProfileLink

internal class PublicProfileLinksItem(
    private val linksOpen: MutableState<Boolean>,
    private val profileLinks: MutableState<List<FenletixProfileLink>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Clip comes before background and clickable so the tint and the ripple keep the rounded
        // corners. Padding comes after clickable, so the padded area also takes taps.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(
                    MaterialTheme.colorScheme.surfaceVariant.copy(
                        alpha = 0.42f,
                    ),
                ).clickable { linksOpen.value = true }
                .padding(
                    horizontal = 16.dp,
                    vertical = 14.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The circle's 10% primary tint and the icon's 10dp padding give the icon its round
            // badge look.
            Surface(
                shape = CircleShape,
                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.1f),
            ) {
                Icon(
                    imageVector = Icons.Default.Link,
                    contentDescription = null,
                    modifier = Modifier.padding(10.dp),
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // Weight 1 gives the text column all the width the icon and chevron leave, which
            // pushes the chevron to the far end.
            Column(modifier = Modifier.weight(1f)) {
                // first() throws on an empty list, so this item must only be composed while
                // profileLinks holds at least one link; any later links are not shown here.
                Text(
                    text = profileLinks.value.first().title,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
                // The same first link is passed to profileLinkHost for the second line, and one
                // line each keeps the row height fixed.
                Text(
                    text = profileLinkHost(profileLinks.value.first()),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 13.sp,
                    maxLines = 1,
                )
            }
            // The chevron has no content description and is not clickable on its own, because the
            // whole row already handles the tap.
            Icon(
                imageVector = Icons.Default.ChevronRight,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
                contentDescription = null,
            )
        }
    }
}
