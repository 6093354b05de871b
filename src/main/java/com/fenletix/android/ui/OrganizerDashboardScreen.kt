/*
 * Shows the organizer's home screen. A one-time load asks the repository for the organizer's
 * events, bookings, team invitations and assigned events, and keeps the counts. Those counts feed
 * two metric tiles and the team-access subtitle. Each action card calls a navigation callback that
 * the caller passes in, except the team card. That card opens a dialog listing up to eight events,
 * and the chosen event is passed to onTeam. Two flags show a spinner or an error card above the
 * content. The content still renders, with zero counts, while loading or after a failure.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ConfirmationNumber
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.ListAlt
import androidx.compose.material.icons.filled.MailOutline
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.TrendingUp
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixEvent
import com.fenletix.android.data.FenletixRepository
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/**
 * Hosts all screen state in remembered variables, so values survive recomposition but start over
 * when the screen re-enters composition. Each label passes language to mwText together with a
 * French, an English and a third variant of the text.
 */
@Composable
internal fun OrganizerDashboardScreen(
    language: String,
    repository: FenletixRepository,
    onEvents: () -> Unit,
    onBookings: () -> Unit,
    onTeam: (FenletixEvent) -> Unit,
    onPayments: () -> Unit,
    onScanner: () -> Unit,
    onMyTeamAccess: () -> Unit,
    onAnalytics: () -> Unit
) {
    // Starts empty, so the events tile reads 0 and the team dialog shows its no-events text until
    // the load succeeds.
    var events by remember { mutableStateOf<List<FenletixEvent>>(emptyList()) }
    var bookingCount by remember { mutableIntStateOf(0) }
    var invitationCount by remember { mutableIntStateOf(0) }
    var assignmentCount by remember { mutableIntStateOf(0) }
    // Starts true so the spinner appears on the very first frame, before the effect has had a
    // chance to run.
    var loading by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }
    // Only controls whether the event picker dialog is shown; the chosen event itself is never
    // stored here.
    var chooseTeamEvent by remember { mutableStateOf(false) }

    // Keyed on Unit, so the load runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        loading = true
        // The four repository calls run in order inside one block. If a later call throws, the
        // earlier assignments remain. For example, events may already be loaded while bookingCount
        // stays 0, and the error card is shown as well.
        runCatching {
            events = repository.myEvents()
            bookingCount = repository.organizerBookings().size
            invitationCount = repository.myEventTeamInvitations().size
            assignmentCount = repository.myAssignedEvents().size
        }.onSuccess {
            failed = false
        }.onFailure {
            failed = true
        }
        // Placed after the whole chain, so the spinner is cleared whether the load succeeded or
        // failed.
        loading = false
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        item {
            Text(
                text = mwText(language, "Dashboard organisateur", "Organizer dashboard", "Dashboard ya mokomisi"),
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }

        if (loading) item { LoadingBlock() }
        // The error card is only an extra item. The metrics and actions below it still render with
        // whatever values were set before the failure.
        if (failed) {
            item {
                ErrorBlock(
                    mwText(language, "Dashboard indisponible", "Dashboard unavailable", "Dashboard ezali te"),
                    mwText(language, "Vérifie la connexion.", "Check your connection.", "Kangama connexion.")
                )
            }
        }

        item {
            // Both tiles take weight 1f, so each gets half of the row's width, minus the 10 dp
            // gap.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                DashboardMetric(
                    modifier = Modifier.weight(1f),
                    value = events.size.toString(),
                    title = mwText(language, "événements", "events", "balonga"),
                    icon = Icons.Default.CalendarToday
                )
                DashboardMetric(
                    modifier = Modifier.weight(1f),
                    value = bookingCount.toString(),
                    title = mwText(language, "réservations", "bookings", "miyemeliselo"),
                    icon = Icons.Default.ConfirmationNumber
                )
            }
        }

        item {
            DashboardAction(
                icon = Icons.Default.TrendingUp,
                title = mwText(language, "Statistiques", "Analytics", "Statistiques"),
                subtitle = mwText(language, "Ventes, remplissage et remboursements.", "Sales, occupancy and refunds.", "Mbongola, kotonda mpe bozongisi."),
                onClick = onAnalytics
            )
        }

        item {
            DashboardAction(
                icon = Icons.Default.ListAlt,
                title = mwText(language, "Mes événements", "My events", "Bilanga na ngai"),
                subtitle = mwText(language, "Créer, modifier et gérer les billets.", "Create, edit and manage tickets.", "Sala, lobela mpe tiká bamatiki."),
                onClick = onEvents
            )
        }

        item {
            DashboardAction(
                icon = Icons.Default.ConfirmationNumber,
                title = mwText(language, "Réservations", "Bookings", "Miyemeliselo"),
                subtitle = mwText(language, "Paiements, QR codes et liste de présence.", "Payments, QR codes and attendance.", "Mafuta, QR codes mpe lisusu ya bato."),
                onClick = onBookings
            )
        }

        // Unlike the other cards, this one does not navigate directly. onTeam needs a specific
        // event, so it first opens the picker dialog below.
        item {
            DashboardAction(
                icon = Icons.Default.Groups,
                title = mwText(language, "Équipe", "Team", "Libongo"),
                subtitle = mwText(language, "Inviter les scanners.", "Invite scanners.", "Benga bato ya lisynto."),
                onClick = { chooseTeamEvent = true }
            )
        }

        item {
            DashboardAction(
                icon = Icons.Default.MailOutline,
                title = mwText(language, "Mes accès équipe", "My team access", "Bokoki na ngai ya lisolo"),
                subtitle = mwText(language, "$invitationCount invitations · $assignmentCount événements", "$invitationCount invitations · $assignmentCount events", "$invitationCount invitations · $assignmentCount balonga"),
                onClick = onMyTeamAccess
            )
        }

        item {
            DashboardAction(
                icon = Icons.Default.AccountBalanceWallet,
                title = mwText(language, "Paiements", "Payments", "Mafuta"),
                subtitle = mwText(language, "Mobile money, soldes et retraits.", "Mobile money, balances and withdrawals.", "Mobile money, bilili mpe kobima."),
                onClick = onPayments
            )
        }

        item {
            DashboardAction(
                icon = Icons.Default.QrCodeScanner,
                title = mwText(language, "Scanner à l’entrée", "Entry scanner", "Scanner na mwa ekuke"),
                subtitle = mwText(language, "Valider les billets mobiles.", "Validate mobile tickets.", "Longisa tiká ya mobile."),
                onClick = onScanner
            )
        }

        item { Spacer(Modifier.height(24.dp)) }
    }

    if (chooseTeamEvent) {
        AlertDialog(
            onDismissRequest = { chooseTeamEvent = false },
            confirmButton = {
                TextButton(onClick = { chooseTeamEvent = false }) {
                    Text(mwText(language, "Choisir", "Choose", "Pona"))
                }
            },
            title = { Text(mwText(language, "Choisir un événement", "Choose an event", "Pona événement")) },
            text = {
                if (events.isEmpty()) {
                    Text(mwText(language, "Tu n’as encore aucun événement.", "You don't have any events yet.", "Ozali naino na événement te."))
                } else {
                    Column {
                        // Only the first eight events, in repository order, are listed. With ten
                        // events, the last two cannot be picked from this dialog.
                        events.take(8).forEach { event ->
                            ListItem(
                                headlineContent = { Text(event.title, fontWeight = FontWeight.Bold) },
                                supportingContent = {
                                    Text("${event.formattedDate()} · ${event.location}", maxLines = 2, overflow = TextOverflow.Ellipsis)
                                },
                                modifier = Modifier.clickable {
                                    // The dialog flag is cleared before the callback runs, so the
                                    // dialog is already dismissed when onTeam navigates away.
                                    chooseTeamEvent = false
                                    onTeam(event)
                                }
                            )
                        }
                    }
                }
            }
        )
    }
}

/**
 * The caller's modifier carries the row weight, so the tile's width is set by the enclosing Row
 * rather than here.
 */
@Composable
private fun DashboardMetric(modifier: Modifier, value: String, title: String, icon: ImageVector) {
    Surface(modifier = modifier, shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)) {
        Column(Modifier.padding(16.dp)) {
            // The icon has a null content description, which marks it as decorative; the value and
            // title texts carry the meaning.
            Icon(icon, null, tint = MaterialTheme.colorScheme.primary)
            Spacer(Modifier.height(14.dp))
            Text(value, fontSize = 27.sp, fontWeight = FontWeight.Bold)
            Text(title, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
        }
    }
}

@Composable
private fun DashboardAction(icon: ImageVector, title: String, subtitle: String, onClick: () -> Unit) {
    // The clickable modifier sits on the whole surface, so a tap anywhere on the card, not just on
    // the chevron, triggers onClick.
    Surface(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick), shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon sits in a 48 dp rounded square tinted with the primary color at 11% alpha.
            // The 13 dp padding shrinks the icon inside that square.
            Surface(modifier = Modifier.size(48.dp), shape = RoundedCornerShape(14.dp), color = MaterialTheme.colorScheme.primary.copy(alpha = 0.11f)) {
                Icon(icon, null, tint = MaterialTheme.colorScheme.primary, modifier = Modifier.padding(13.dp))
            }
            Spacer(Modifier.width(14.dp))
            // Weight 1f lets the texts take all width left over by the icon and spacer. This keeps
            // the chevron pinned to the right edge.
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.Bold)
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
            }
            Icon(Icons.Default.ChevronRight, null)
        }
    }
}

@Composable
private fun LoadingBlock() {
    // Centers a default progress indicator in a padded full-width row. The parent list decides
    // when it is shown.
    Row(Modifier.fillMaxWidth().padding(24.dp), horizontalArrangement = Arrangement.Center) { CircularProgressIndicator() }
}

@Composable
private fun ErrorBlock(title: String, message: String) {
    // Uses the same rounded shape and translucent surface color as the tiles and cards, so the
    // error fits in with the list.
    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.55f)) {
        Column(Modifier.padding(18.dp)) {
            Text(title, fontWeight = FontWeight.Bold)
            Text(message, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
        }
    }
}

/** The start as a medium date and a short time; an unparsable start is shown as stored. */
private fun FenletixEvent.formattedDate(): String = runCatching {
    // parse needs an ISO date-time with an offset. A value without one throws and falls back to
    // the raw text. The output follows the device's default locale, not the language parameter.
    OffsetDateTime.parse(startsAt).format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT))
}.getOrDefault(startsAt)

/** The venue and the city, those that are set. */
private val FenletixEvent.location: String
    get() = listOfNotNull(venueName, city).joinToString(", ")
