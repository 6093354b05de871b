/*
 * Renders one row of an account list inside a lazy list: an initial in a circle, the name with an
 * optional verified badge, a handle line, and a trailing slot for status or removal. Tapping the
 * row runs a remembered switch action built from the shared MutableState holders (activeId,
 * switchingId, error, accounts), and the close button runs a remove action built with
 * removeTarget. The row itself only reads these states to decide what to show and what is enabled.
 * While switchingId is non-null, every row's click is disabled.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Verified
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.data.AccountSessionStore
import com.fenletix.android.data.FenletixStoredAccount
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun LazyItemScope.AccountSwitcherItem(
    items: List<FenletixStoredAccount>,
    index: Int,
    scope: CoroutineScope,
    store: AccountSessionStore,
    onSwitched: () -> Unit,
    language: String,
    activeId: MutableState<String?>,
    switchingId: MutableState<String?>,
    error: MutableState<String?>,
    accounts: MutableState<List<FenletixStoredAccount>>,
    removeTarget: MutableState<FenletixStoredAccount?>,
) {
    // index must lie within items, or this throws.
    val account = items[index]
    // When activeId holds null, no row counts as active.
    val isActive = account.id == activeId.value
    val cardSidePadding = 20.dp
    // The keys leave out the MutableState holders, so if different holders are passed for the same
    // account, the cached action keeps the earlier ones.
    val switchAccount =
        remember(account, scope, store, onSwitched, language) {
            AccountSwitcherSheetSwitchAction(
                account = account,
                scope = scope,
                switchingIdState = switchingId,
                errorState = error,
                store = store,
                onSwitched = onSwitched,
                activeIdState = activeId,
                accountsState = accounts,
                language = language,
            )
        }
    // The click is disabled on the active row and on every row while any switch is running, so
    // only one switch can start at a time.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(
                    enabled = !isActive && switchingId.value == null,
                    onClick = switchAccount,
                ).padding(horizontal = cardSidePadding, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        Box(
            modifier =
                Modifier
                    .size(54.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.10f)),
            contentAlignment = Alignment.Center,
        ) {
            // An empty preferredName gives an empty string here, which leaves the circle blank.
            Text(
                text = account.preferredName.take(1).uppercase(),
                color = MaterialTheme.colorScheme.primary,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(modifier = Modifier.width(14.dp))
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = account.preferredName,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (account.isVerified) {
                    Spacer(modifier = Modifier.width(5.dp))
                    Icon(
                        imageVector = Icons.Default.Verified,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = MaterialTheme.colorScheme.primary,
                    )
                }
            }
            // Prefer "@username" when set, otherwise fall back to the e-mail address.
            val handleText = account.username?.takeIf { it.isNotBlank() }?.let { "@$it" } ?: account.email
            // With a username of "  ", handleText becomes the e-mail address. If that is null or
            // blank too, the line is left out.
            if (!handleText.isNullOrBlank()) {
                Text(
                    text = handleText,
                    fontSize = 12.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
            }
        }
        // The spinner check comes first, so the row being switched shows progress rather than the
        // check mark, even once it is active.
        if (switchingId.value == account.id) {
            CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
        } else if (isActive) {
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                modifier = Modifier.size(25.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        } else {
            // The remove button appears only on rows that are neither active nor switching. Its
            // action is remembered per account only, like the switch action above.
            val removeAccount = remember(account) { AccountSwitcherSheetRemoveAction(account, removeTarget) }
            IconButton(
                onClick = removeAccount,
            ) {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = if (language == "en") "Remove account" else null,
                    modifier = Modifier.size(18.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
    // This compares against the last entry of accounts.value, not items, using equals. An empty
    // accounts list makes last() throw. The start padding of 88dp is 20 side padding plus the 54
    // avatar plus the 14 spacer, so the divider lines up with the text column.
    if (account != accounts.value.last()) {
        HorizontalDivider(
            color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f),
            modifier = Modifier.padding(start = 88.dp),
        )
    }
}
