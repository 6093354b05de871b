/*
 * Builds the header item of the event team screen: a fixed brand line, a title and subtitle in the
 * chosen language, a tinted card naming the event, three counts, and a full-width invite button.
 * The item only reads the active member and pending invitation lists it is given. Its only writes
 * go to two MutableState holders that the caller owns, and these happen only when the button is
 * pressed. The card's contents and the button's inside are drawn by two private composables
 * further down.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixEventTeamInvitation
import com.fenletix.android.data.FenletixEventTeamMember

/**
 * Holds plain lists rather than state, so the counts are only as current as the lists passed in
 * when the item was built.
 */
internal class EventTeamSummaryItem(
    private val language: String,
    private val event: FenletixEvent,
    private val active: List<FenletixEventTeamMember>,
    private val pending: List<FenletixEventTeamInvitation>,
    private val inviteError: MutableState<String?>,
    private val inviteOpen: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
                    // The brand label is a fixed string with wide letter spacing and is not passed
                    // through mwText.
                    Text("FENLETIX", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 2.sp)
                    Text(
                        mwText(
                            language,
                            fr = "Équipe",
                            en = "Team",
                            ln = "Équipe"
                        ), fontSize = 31.sp, fontWeight = FontWeight.Bold
                    )
                    Text(
                        mwText(
                            language,
                            fr = "Gère les personnes autorisées à intervenir sur cet événement, sans partager ton compte.",
                            en = "Manage who can work on this event without sharing your account.",
                            ln = "Tambwisa bato oyo bakoki kosala na événement oyo kozanga kopesa compte na yo."
                        ), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp
                    )
                    Spacer(Modifier.height(12.dp))
                    Surface(
                        shape = RoundedCornerShape(20.dp),
                        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)
                    ) {
                        EventTeamSurfaceContent(language, event)
                    }
                    Spacer(Modifier.height(12.dp))
                    // Each metric gets weight 1f, so the three split the row's width equally with
                    // 10 dp gaps between them.
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        TeamMetric(
                            Modifier.weight(1f),
                            active.size,
                            mwText(language, fr = "Membres", en = "Members", ln = "Bato")
                        )
                        // Counts only active members whose canScanTickets is true; for example,
                        // three members of whom two can scan show 3 and 2. This label is not
                        // translated.
                        TeamMetric(Modifier.weight(1f), active.count { it.canScanTickets }, "Scanners")
                        TeamMetric(
                            Modifier.weight(1f),
                            pending.size,
                            mwText(language, fr = "En attente", en = "Pending", ln = "Ezali kozela")
                        )
                    }
                    Spacer(Modifier.height(12.dp))
                    // Clears any earlier invite error before raising the open flag, so both
                    // changes come from the same click.
                    Button(
                        onClick = {
                            inviteError.value = null
                            inviteOpen.value = true
                        },
                        modifier = Modifier.fillMaxWidth().height(56.dp)
                    ) { InviteButtonContent(language) }
    }
}

/** The event the team works on: its title, date and place. */
@Composable
private fun EventTeamSurfaceContent(language: String, event: FenletixEvent) {
    // A padded full-width column inside the card: a small translated label, the bold event title,
    // then a muted details line.
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Text(mwText(language, fr = "Événement", en = "Event", ln = "Événement"), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp)
        Text(event.title, fontWeight = FontWeight.Bold)
        // take(10) keeps the first ten characters of startsAt, or all of a shorter string; null
        // venueName or city values are dropped before joining with a middle dot, so a null venue
        // and city C give "<start> · C".
        Text(
            listOfNotNull(event.startsAt.take(10), event.venueName, event.city).joinToString(" · "),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp,
        )
    }
}

/**
 * Lays out the button's inside in the button's row: the person-add icon, an 8 dp gap, then the
 * bold translated label.
 */
@Composable
private fun RowScope.InviteButtonContent(language: String) {
    // No content description is given, so accessibility services skip the icon and the text beside
    // it carries the action.
    Icon(Icons.Default.PersonAdd, contentDescription = null)
    Spacer(Modifier.width(8.dp))
    Text(mwText(language, fr = "Inviter un membre", en = "Invite a member", ln = "Bengisa moto"), fontWeight = FontWeight.Bold)
}
