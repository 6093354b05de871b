/*
 * Builds the sign-in-gated form for creating an event, in Compose. CreateEventScreen shows only a
 * sign-in prompt until the repository reports a session. After that it keeps every form field as a
 * remembered MutableState, loads categories once, and hands those same holders to the lazy list
 * content, which reads and writes them directly. Picked files are read from their content URIs off
 * the main thread by readEventMedia and appended to mediaDrafts after a check on the total video
 * count. One `error` holder collects failures from category loading and media picking and is also
 * passed to the publish item, while `success` drives the confirmation dialog.
 */
package com.fenletix.android.ui

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.EventMediaRepository
import com.fenletix.android.data.FenletixCategory
import com.fenletix.android.data.FenletixRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

@Composable
fun CreateEventScreen(
    language: String,
    repository: FenletixRepository,
    onAuthenticate: () -> Unit,
    onPublished: () -> Unit,
) {
    // The early return comes before any `remember` call, so none of the form state below exists
    // while signed out. It is created fresh only once this branch is no longer taken.
    if (!repository.isAuthenticated()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text(
                mwText(language, "Créer un événement", "Create an event", "Sala événement"),
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                mwText(
                    language,
                    "Connecte-toi pour créer et publier ton événement.",
                    "Sign in to create and publish your event.",
                    "Kota mpo na kosala mpe kobimisa événement na yo.",
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Button(
                onClick = onAuthenticate,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(mwText(language, "Se connecter", "Sign in", "Kota"))
            }
        }
        return
    }

    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The repository is remembered so that one instance survives recomposition. It is passed on to
    // the publish item together with the drafts.
    val mediaRepository = remember { EventMediaRepository() }
    val categories = remember { mutableStateOf<List<FenletixCategory>>(emptyList()) }
    val category = remember { mutableStateOf<FenletixCategory?>(null) }
    val categoryMenuExpanded = remember { mutableStateOf(false) }

    val title = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    // Seconds and nanoseconds are zeroed to match the minute precision of the "yyyy-MM-dd HH:mm"
    // formatter. For example, a current time of 14:37:22.5 gives a default start of 15:37:00.
    val startAt = remember { mutableStateOf(LocalDateTime.now().plusHours(1).withSecond(0).withNano(0)) }
    val hasEndDate = remember { mutableStateOf(false) }
    // The end time is derived from the start only once, when the state is created. Later edits to
    // `startAt` do not move it: a start of 15:37 gives 16:37 here, and it stays 16:37 even if the
    // start is changed afterwards.
    val endAt = remember { mutableStateOf(startAt.value.plusHours(1)) }
    val venueName = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val city = remember { mutableStateOf("Kinshasa") }
    val countryCode = remember { mutableStateOf("CD") }
    val isOnline = remember { mutableStateOf(false) }
    val onlineUrl = remember { mutableStateOf("") }
    val capacityEnabled = remember { mutableStateOf(false) }
    val capacity = remember { mutableStateOf("") }
    val isFree = remember { mutableStateOf(true) }
    val paymentCurrency = remember { mutableStateOf("USD") }
    val customCurrency = remember { mutableStateOf("") }
    val paymentMethod = remember { mutableStateOf("") }
    val recipient = remember { mutableStateOf("") }
    val account = remember { mutableStateOf("") }
    val instructions = remember { mutableStateOf("") }
    // Visibility is stored as one of the two strings "public" or "private", and the visibility
    // chips compare against exactly these.
    val eventVisibility = remember { mutableStateOf("public") }
    // The form starts with one blank ticket draft, so the ticket list is never empty at first
    // display.
    val ticketsDraft = remember { mutableStateOf(listOf(TicketDraftUi())) }
    val mediaDrafts = remember { mutableStateOf<List<EventMediaDraftUi>>(emptyList()) }
    val isPublishing = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val success = remember { mutableStateOf(false) }

    // One formatter instance is shared by the date inputs, both to display values and to parse
    // what is typed.
    val dateTimeFormatter = remember { DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm") }

    // The contract takes an array of MIME filters and returns a list of URIs. A cancelled pick
    // gives an empty list, which still clears the error and adds nothing.
    val mediaPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        error.value = null
        // If any one picked file fails (unsupported type, over 50 MB, unreadable), the whole batch
        // is dropped and nothing from this pick is added. The failing file's exception message is
        // shown instead.
        // The files are read off the main thread.
        scope.launch {
            runCatching { withContext(Dispatchers.IO) { uris.map { readEventMedia(context, it) } } }
                .onSuccess { selected ->
                    val nextMedia = mediaDrafts.value + selected
                    // Videos already selected count toward the limit, and images are not counted.
                    // For example, 3 existing videos plus 2 newly picked make 5, so the whole new
                    // pick is rejected and the previous 3 stay.
                    val videoCount = nextMedia.count { it.type == "video" }
                    if (videoCount > 4) {
                        error.value = mwText(
                            language,
                            "Maximum 4 vidéos par événement.",
                            "Maximum 4 videos per event.",
                            "Maximum ya ba vidéo 4 na événement.",
                        )
                    } else {
                        mediaDrafts.value = nextMedia
                    }
                }
                .onFailure { error.value = it.message }
        }
    }

    // Keyed on Unit, this runs once each time the composable enters composition, which is only on
    // the signed-in path. It does not retry after a failure.
    LaunchedEffect(Unit) {
        runCatching { repository.categories() }
            .onSuccess {
                categories.value = it
                // An existing choice is kept, and otherwise the first category becomes the
                // default. An empty list leaves `category` null, so the publish button stays
                // disabled.
                if (category.value == null) category.value = it.firstOrNull()
            }
            .onFailure { error.value = it.message }
    }

    // The content is built from the state holders themselves, not their values, so each field
    // writes straight back into this screen's state. The extra bottom padding leaves space below
    // the last item.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        content = CreateEventScreenLazyListContent(
            language, title, description, mediaPicker, mediaDrafts, categories, category, categoryMenuExpanded,
            dateTimeFormatter, startAt, hasEndDate, endAt, venueName, address, city, countryCode, isOnline, onlineUrl,
            capacityEnabled, capacity, isFree, ticketsDraft, paymentCurrency, customCurrency, paymentMethod, recipient,
            account, instructions, eventVisibility, scope, repository, mediaRepository, onPublished, isPublishing, error,
            success,
        ),
    )

    // Dismissing the dialog only resets `success`. The form fields keep their values.
    if (success.value) {
        AlertDialog(
            onDismissRequest = { success.value = false },
            title = {
                Text(mwText(language, "Événement publié", "Event published", "Événement ebimi"))
            },
            text = {
                Text(
                    mwText(
                        language,
                        "Ton événement et ses médias sont maintenant disponibles sur Fenletix.",
                        "Your event and its media are now available on Fenletix.",
                        "Événement mpe ba média na yo ezali sikoyo na Fenletix.",
                    )
                )
            },
            confirmButton = {
                TextButton(onClick = { success.value = false }) {
                    Text("OK")
                }
            },
        )
    }
}

/**
 * The form's list: each section is one item, then a card per ticket type, and the publish button
 * last. Every field arrives as its state holder, so the pieces write straight into the screen's
 * state.
 */
internal fun CreateEventScreenContent(
    language: String,
    title: MutableState<String>,
    description: MutableState<String>,
    mediaPicker: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    mediaDrafts: MutableState<List<EventMediaDraftUi>>,
    categories: MutableState<List<FenletixCategory>>,
    category: MutableState<FenletixCategory?>,
    categoryMenuExpanded: MutableState<Boolean>,
    dateTimeFormatter: DateTimeFormatter,
    startAt: MutableState<LocalDateTime>,
    hasEndDate: MutableState<Boolean>,
    endAt: MutableState<LocalDateTime>,
    venueName: MutableState<String>,
    address: MutableState<String>,
    city: MutableState<String>,
    countryCode: MutableState<String>,
    isOnline: MutableState<Boolean>,
    onlineUrl: MutableState<String>,
    capacityEnabled: MutableState<Boolean>,
    capacity: MutableState<String>,
    isFree: MutableState<Boolean>,
    ticketsDraft: MutableState<List<TicketDraftUi>>,
    paymentCurrency: MutableState<String>,
    customCurrency: MutableState<String>,
    paymentMethod: MutableState<String>,
    recipient: MutableState<String>,
    account: MutableState<String>,
    instructions: MutableState<String>,
    eventVisibility: MutableState<String>,
    scope: CoroutineScope,
    repository: FenletixRepository,
    mediaRepository: EventMediaRepository,
    onPublished: () -> Unit,
    isPublishing: MutableState<Boolean>,
    error: MutableState<String?>,
    success: MutableState<Boolean>,
    listScope: LazyListScope,
) = with(listScope) {
    // Each helper here returns something that is then called with the item's scope.
    item { CreateEventHeaderItem(language)(this) }

    item { CreateEventDetailsContent(language, title, description)(this) }

    item {
        SectionTitle(mwText(language, "Médias", "Media", "Média"))
        OutlinedButton(
            onClick = { mediaPicker.launch(arrayOf("image/*", "video/*")) },
            modifier = Modifier.fillMaxWidth(),
        ) { CreateEventAddMediaContent(language)(this) }
        // The count is the total across all picks so far. The stated limits match the 50 MB check
        // in readEventMedia and the 4-video check in the picker callback.
        Text(
            mwText(
                language,
                "${mediaDrafts.value.size} média sélectionné(s). 50 Mo max par fichier, 4 vidéos max.",
                "${mediaDrafts.value.size} media selected. Max 50 MB per file, max 4 videos.",
                "${mediaDrafts.value.size} média esangami. Max 50 Mo na fichier, max vidéo 4.",
            ),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }

    item { CategorySection(language, categoryMenuExpanded, category, categories) }

    item { DateAndTimeSection(language, dateTimeFormatter, startAt, hasEndDate, endAt) }

    item { VenueSection(language, venueName, address, city, countryCode) }

    item {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Switch(
                checked = isOnline.value,
                onCheckedChange = { isOnline.value = it },
            )
            Spacer(Modifier.width(10.dp))
            Text(mwText(language, "Événement en ligne", "Online event", "Événement na internet"))
        }
        // The link field is shown only for online events. Turning the switch off hides the field
        // but keeps its value in `onlineUrl`.
        if (isOnline.value) {
            Field(
                onlineUrl.value,
                onValueChange = { onlineUrl.value = it },
                label = mwText(language, "Lien de l'événement", "Event link", "Lien ya événement"),
                keyboardType = KeyboardType.Uri,
            )
        }
    }

    item { CreateEventLimitItem(language, capacityEnabled, capacity)(this) }

    item { CreateEventTicketsItem(language, isFree, ticketsDraft, paymentCurrency, customCurrency)(this) }

    // Keying by `ticket.id` keeps each card's internal state with its ticket when an earlier
    // ticket is removed. The card's actions use `index`, which is the position in the current list.
    val tickets = ticketsDraft.value
    items(
        tickets.size,
        key = TicketDraftKey({ _, ticket -> (ticket as TicketDraftUi).id }, tickets),
        contentType = TicketDraftContentType(tickets),
    ) { index -> TicketDraftCardItem(tickets, index, language, ticketsDraft, isFree) }

    item { TicketAddItemContent(ticketsDraft, isFree, language) }

    // These fields are only shown for paid events; they make up the payment notes that attendees
    // read before paying.
    if (!isFree.value) {
        item {
            SectionTitle(mwText(language, "Paiement", "Payment", "Bofuti"))
            Field(paymentMethod.value, onValueChange = { paymentMethod.value = it }, label = mwText(language, "Moyen de paiement", "Payment method", "Lolenge ya bofuti"))
            Field(recipient.value, onValueChange = { recipient.value = it }, label = mwText(language, "Bénéficiaire", "Recipient", "Mozwi"))
            Field(
                account.value,
                onValueChange = { account.value = it },
                label = mwText(language, "Numéro / compte", "Number / account", "Nimero / compte"),
                keyboardType = KeyboardType.Phone,
            )
            Field(
                instructions.value,
                onValueChange = { instructions.value = it },
                label = mwText(language, "Instructions", "Instructions", "Malako"),
                singleLine = false,
            )
        }
    }

    item {
        SectionTitle(mwText(language, "Visibilité", "Visibility", "Bomoni"))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Both chips read the same string, so selecting one deselects the other, and exactly
            // one is selected at any time.
            FilterChip(
                selected = eventVisibility.value == "public",
                onClick = { eventVisibility.value = "public" },
                label = { Text(mwText(language, "Public", "Public", "Public")) },
            )
            FilterChip(
                selected = eventVisibility.value == "private",
                onClick = { eventVisibility.value = "private" },
                label = { Text(mwText(language, "Privé", "Private", "Ya kobombama")) },
            )
        }
    }

    // The error item is added only when a message exists, and it sits directly above the publish
    // button.
    error.value?.let { value ->
        item { Text(value, color = MaterialTheme.colorScheme.error) }
    }

    // The publish item receives nearly every field holder, along with `isPublishing`, `error` and
    // `success`, so it can read the whole form and report the outcome back to this screen.
    item {
        CreateEventPublishItem(
            language, scope, repository, mediaRepository, onPublished, category, error, ticketsDraft, isFree,
            paymentCurrency, paymentMethod, recipient, account, instructions, isPublishing, title, description,
            startAt, hasEndDate, endAt, venueName, address, city, countryCode, capacityEnabled, capacity,
            eventVisibility, mediaDrafts, success,
        )(this)
    }
}

@Composable
internal fun SectionTitle(title: String) {
    Text(
        title,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
    )
}

/**
 * Every field fills the width and is single-line unless told otherwise. The keyboard type only
 * changes the suggested keyboard and does not restrict what can be typed.
 */
@Composable
internal fun Field(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    singleLine: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = singleLine,
    )
}

@Composable
internal fun DateTimeInput(
    value: LocalDateTime,
    onValueChange: (LocalDateTime) -> Unit,
    formatter: DateTimeFormatter,
    label: String,
) {
    // The visible text is keyed on `value`. Whenever the value changes, the text is rebuilt from
    // it, while unparseable typing stays local and leaves the value untouched.
    var text by remember(value) { mutableStateOf(value.format(formatter)) }
    // Only text that fully matches the pattern reaches `onValueChange`. For example, a time typed
    // as "9:05" fails because HH needs two digits, so the previous value stays until "09:05" is
    // entered. A successful parse changes `value`, which re-keys the text to the formatted form of
    // the same moment.
    OutlinedTextField(
        value = text,
        onValueChange = {
            text = it
            runCatching { LocalDateTime.parse(it, formatter) }.getOrNull()?.let(onValueChange)
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("$label · yyyy-MM-dd HH:mm") },
        singleLine = true,
    )
}

@Throws(FileNotFoundException::class)
private fun readEventMedia(context: Context, uri: Uri): EventMediaDraftUi {
    // The display name comes from the provider's first row. If the query returns null, has no
    // rows, or lacks the column, the name falls back to "media".
    val title = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index >= 0) cursor.getString(index) else null
        } else {
            null
        }
    } ?: "media"
    // A missing type becomes "application/octet-stream", which then fails the image/video check
    // below with "Unsupported media type.".
    val mimeType = context.contentResolver.getType(uri) ?: "application/octet-stream"
    val type = when {
        mimeType.startsWith("image/") -> "image"
        mimeType.startsWith("video/") -> "video"
        else -> throw IllegalStateException("Unsupported media type.")
    }
    // At most one byte past the limit is read, enough for the size check below.
    val bytes = context.contentResolver.openInputStream(uri)?.use { input ->
        ByteArrayOutputStream().also { out ->
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            // 50 * 1024 * 1024 is 52,428,800 bytes. Reading stops once more than that has been
            // collected or the stream ends, so a file of exactly 52,428,800 bytes is read to its
            // end and accepted. A larger file stops after the first buffer that crosses the limit.
            while (out.size() <= 50 * 1024 * 1024) {
                val read = input.read(buffer)
                if (read < 0) break
                out.write(buffer, 0, read)
            }
        }.toByteArray()
    } ?: throw IllegalStateException("Unable to read selected media.")
    // Any count above the limit means the file is too large. The exception's message is what the
    // picker callback shows, and the whole pick is dropped.
    if (bytes.size > 50 * 1024 * 1024) {
        throw IllegalArgumentException("A media file cannot exceed 50 MB.")
    }
    // The whole file is held in memory as a byte array, so each draft can take up to 50 MB.
    return EventMediaDraftUi(
        bytes = bytes,
        name = title,
        mimeType = mimeType,
        type = type,
    )
}

/**
 * "fr" uses the French name. "ln-CD" uses `nameLn` unless it is null or blank, then falls back to
 * the French name, so a `nameLn` of "  " yields `nameFr`. Every other code, including unknown
 * ones, uses the English name.
 */
internal fun categoryName(category: FenletixCategory, language: String): String =
    when (language) {
        "fr" -> category.nameFr
        "ln-CD" -> category.nameLn?.ifBlank { null } ?: category.nameFr
        else -> category.nameEn
    }
