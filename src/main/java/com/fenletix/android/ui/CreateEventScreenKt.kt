package com.fenletix.android.ui

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.EventMediaRepository
import com.fenletix.android.data.FenletixCategory
import com.fenletix.android.data.FenletixRepository
import kotlinx.coroutines.launch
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
    // The form state below is only created once signed in, because this branch returns before any
    // `remember` call. Signing in therefore always starts with an empty form.
    if (!repository.isAuthenticated) {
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
    // The repository is remembered so recomposition does not create a new instance while
    // publishing.
    val mediaRepository = remember { EventMediaRepository() }
    var categories by remember { mutableStateOf<List<FenletixCategory>>(emptyList()) }
    var category by remember { mutableStateOf<FenletixCategory?>(null) }
    var categoryMenuExpanded by remember { mutableStateOf(false) }

    var title by remember { mutableStateOf("") }
    var description by remember { mutableStateOf("") }
    // The default start is one hour from now, with seconds and nanoseconds cleared. The
    // minute-precision formatter then shows exactly this value, and it parses back to the same
    // time.
    var startAt by remember { mutableStateOf(LocalDateTime.now().plusHours(1).withSecond(0).withNano(0)) }
    var hasEndDate by remember { mutableStateOf(false) }
    // This is computed once from the initial `startAt`. Editing the start later does not move the
    // end time.
    var endAt by remember { mutableStateOf(startAt.plusHours(1)) }
    var venueName by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("Kinshasa") }
    var countryCode by remember { mutableStateOf("CD") }
    var isOnline by remember { mutableStateOf(false) }
    var onlineUrl by remember { mutableStateOf("") }
    var isFree by remember { mutableStateOf(true) }
    var paymentCurrency by remember { mutableStateOf("USD") }
    var quotePrice by remember { mutableStateOf("") }
    var organizerName by remember { mutableStateOf("") }
    var organizerPhone by remember { mutableStateOf("") }
    var organizerWhatsApp by remember { mutableStateOf("") }
    var contactEmail by remember { mutableStateOf("") }
    var eventVisibility by remember { mutableStateOf("public") }
    var ticketsDraft by remember { mutableStateOf(listOf(TicketDraftUi())) }
    var mediaDrafts by remember { mutableStateOf<List<EventMediaDraftUi>>(emptyList()) }
    var isPublishing by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var success by remember { mutableStateOf(false) }

    // The pattern must match the "yyyy-MM-dd HH:mm" hint written into the `DateTimeInput` label.
    val dateTimeFormatter = remember { DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm") }

    val mediaPicker = rememberLauncherForActivityResult(ActivityResultContracts.OpenMultipleDocuments()) { uris ->
        error = null
        // If any one picked file fails (unsupported type, over 50 MB, unreadable), the whole batch
        // is dropped and nothing from this pick is added. The failing file's exception message is
        // shown instead.
        runCatching { uris.map { readEventMedia(context, it) } }
            .onSuccess { selected ->
                val nextMedia = mediaDrafts + selected
                // The video limit counts the combined list, not just the new pick. With 3 videos
                // already chosen, picking 2 more makes 5, so the new batch is rejected and the
                // earlier 3 are kept.
                val videoCount = nextMedia.count { it.type == "video" }
                if (videoCount > 4) {
                    error = mwText(
                        language,
                        "Maximum 4 vidéos par événement.",
                        "Maximum 4 videos per event.",
                        "Maximum ya ba vidéo 4 na événement.",
                    )
                } else {
                    mediaDrafts = nextMedia
                }
            }
            .onFailure { error = it.message }
    }

    // The `Unit` key makes this load run once each time the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        runCatching { repository.categories() }
            .onSuccess {
                categories = it
                // An existing choice is kept, and otherwise the first category becomes the
                // default. An empty list leaves `category` null, so publishing stops with the
                // "required" message.
                if (category == null) category = it.firstOrNull()
            }
            .onFailure { error = it.message }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 20.dp, end = 20.dp, top = 20.dp, bottom = 120.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        item {
            Text(
                mwText(language, "Créer un événement", "Create an event", "Sala événement"),
                fontSize = 34.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                mwText(
                    language,
                    "Crée, planifie, ajoute plusieurs médias et publie ton événement.",
                    "Create, schedule, add multiple media items, and publish your event.",
                    "Bozua, telemisa, kobakisa média mingi, mpe kobimisa \u00e9v\u00e9nement na yo.",
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        item {
            SectionTitle(mwText(language, "Informations principales", "Basic information", "Eloko ya liboso"))
            Field(title, onValueChange = { title = it }, label = mwText(language, "Titre de l'événement", "Event title", "Nkombo ya événement"))
            Field(
                description,
                onValueChange = { description = it },
                label = mwText(language, "Description", "Description", "Lisobi"),
                singleLine = false,
            )
        }

        item {
            SectionTitle(mwText(language, "Médias", "Media", "Média"))
            OutlinedButton(
                onClick = { mediaPicker.launch(arrayOf("image/*", "video/*")) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    mwText(
                        language,
                        "Ajouter des photos et vidéos",
                        "Add photos and videos",
                        "Bakisa lifoto mpe vidéo",
                    )
                )
            }
            Text(
                mwText(
                    language,
                    "${mediaDrafts.size} média sélectionné(s). 50 Mo max par fichier, 4 vidéos max.",
                    "${mediaDrafts.size} media selected. Max 50 MB per file, max 4 videos.",
                    "${mediaDrafts.size} média esangami. Max 50 Mo na fichier, max vidéo 4.",
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        item {
            SectionTitle(mwText(language, "Catégorie", "Category", "Lolenge"))
            Box {
                OutlinedButton(
                    onClick = { categoryMenuExpanded = true },
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(
                        category?.let { categoryName(it, language) }
                            ?: mwText(language, "Choisir une catégorie", "Choose a category", "Pona lolenge")
                    )
                }
                DropdownMenu(
                    expanded = categoryMenuExpanded,
                    onDismissRequest = { categoryMenuExpanded = false },
                ) {
                    categories.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(categoryName(option, language)) },
                            onClick = {
                                category = option
                                categoryMenuExpanded = false
                            },
                        )
                    }
                }
            }
        }

        item {
            SectionTitle(mwText(language, "Dates et heures", "Dates and times", "Ntango mpe lisanga"))
            DateTimeInput(
                value = startAt,
                onValueChange = { startAt = it },
                formatter = dateTimeFormatter,
                label = mwText(language, "Début", "Start", "Kobandela"),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = hasEndDate,
                    onCheckedChange = { hasEndDate = it },
                )
                Spacer(Modifier.width(10.dp))
                Text(mwText(language, "Ajouter une heure de fin", "Add end time", "Bakisa ngonga na nsuka"))
            }
            if (hasEndDate) {
                DateTimeInput(
                    value = endAt,
                    onValueChange = { endAt = it },
                    formatter = dateTimeFormatter,
                    label = mwText(language, "Fin", "End", "Nsuka"),
                )
            }
        }

        item {
            SectionTitle(mwText(language, "Lieu", "Location", "Esika"))
            Field(venueName, onValueChange = { venueName = it }, label = mwText(language, "Lieu ou salle", "Venue or room", "Esika to sale"))
            Field(address, onValueChange = { address = it }, label = mwText(language, "Adresse", "Address", "Adresi"))
            Field(city, onValueChange = { city = it }, label = mwText(language, "Ville", "City", "Engumba"))
            Field(
                countryCode,
                onValueChange = { countryCode = it },
                label = mwText(language, "Code pays", "Country code", "Kode ya mboka"),
            )
        }

        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = isOnline,
                    onCheckedChange = { isOnline = it },
                )
                Spacer(Modifier.width(10.dp))
                Text(mwText(language, "Événement en ligne", "Online event", "Événement na internet"))
            }
            if (isOnline) {
                Field(
                    onlineUrl,
                    onValueChange = { onlineUrl = it },
                    label = mwText(language, "Lien de l'événement", "Event link", "Lien ya événement"),
                    keyboardType = KeyboardType.Uri,
                )
            }
        }

        item {
            SectionTitle(mwText(language, "Billets", "Tickets", "Tiketi"))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Switch(
                    checked = isFree,
                    onCheckedChange = { isFree = it },
                )
                Spacer(Modifier.width(10.dp))
                Text(
                    mwText(
                        language,
                        "Événement gratuit. Tous les billets seront gratuits.",
                        "Free event. All tickets will be free.",
                        "Gratuit na événement. Mabeti manso gratuit.",
                    )
                )
            }
            if (!isFree) {
                Field(
                    quotePrice,
                    onValueChange = { quotePrice = it },
                    label = mwText(language, "Prix de base en USD", "Base price in USD", "Ntalo ya liboso na USD"),
                    keyboardType = KeyboardType.Decimal,
                )
                Text(
                    mwText(language, "Type de paiement", "Payment type", "Lolenge ya bofuli"),
                    fontWeight = FontWeight.Bold,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    FilterChip(
                        selected = paymentCurrency == "USD",
                        onClick = { paymentCurrency = "USD" },
                        label = { Text("USD") },
                    )
                    FilterChip(
                        selected = paymentCurrency == "CDF",
                        onClick = { paymentCurrency = "CDF" },
                        label = { Text("CDF") },
                    )
                }
            }
            Text(
                mwText(
                    language,
                    "${ticketsDraft.size} catégorie(s) de billets",
                    "${ticketsDraft.size} ticket category(ies)",
                    "${ticketsDraft.size} kalasi ya tiketi",
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Keying by `ticket.id` keeps each editor's internal state with its ticket when an earlier
        // ticket is removed. The callbacks use `index`, which is the position in the current list.
        itemsIndexed(ticketsDraft, key = { _, ticket -> ticket.id }) { index, ticket ->
            TicketEditor(
                language = language,
                ticket = ticket,
                isFree = isFree,
                onTicketChange = { updated ->
                    ticketsDraft = ticketsDraft.toMutableList().apply { set(index, updated) }
                },
                onRemove = {
                    ticketsDraft = ticketsDraft.toMutableList().apply { removeAt(index) }
                },
                canRemove = ticketsDraft.size > 1,
            )
        }

        item {
            Button(
                onClick = { ticketsDraft = ticketsDraft + TicketDraftUi() },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    if (isFree) {
                        mwText(language, "Ajouter un billet gratuit", "Add a free ticket", "Bakisa tiketi gratuit")
                    } else {
                        mwText(language, "Ajouter une catégorie", "Add a category", "Bakisa kalasi")
                    }
                )
            }
        }

        // These fields are only shown for paid events. The publish call still sends whatever they
        // hold, and the same applies to `paymentCurrency` when the event is free.
        if (!isFree) {
            item {
                SectionTitle(mwText(language, "Organisateur", "Organizer", "Mobongisi"))
                Field(organizerName, onValueChange = { organizerName = it }, label = mwText(language, "Nom", "Name", "Nkombo"))
                Field(
                    organizerPhone,
                    onValueChange = { organizerPhone = it },
                    label = mwText(language, "Téléphone", "Phone", "Telefone"),
                    keyboardType = KeyboardType.Phone,
                )
                Field(
                    organizerWhatsApp,
                    onValueChange = { organizerWhatsApp = it },
                    label = "WhatsApp",
                    keyboardType = KeyboardType.Phone,
                )
                Field(
                    contactEmail,
                    onValueChange = { contactEmail = it },
                    label = mwText(language, "E-mail de contact", "Contact e-mail", "E-mail"),
                    keyboardType = KeyboardType.Email,
                )
            }
        }

        item {
            SectionTitle(mwText(language, "Visibilité", "Visibility", "Bomoni"))
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                FilterChip(
                    selected = eventVisibility == "public",
                    onClick = { eventVisibility = "public" },
                    label = { Text(mwText(language, "Public", "Public", "Public")) },
                )
                FilterChip(
                    selected = eventVisibility == "private",
                    onClick = { eventVisibility = "private" },
                    label = { Text(mwText(language, "Privé", "Private", "Ya kobombama")) },
                )
            }
        }

        // The error row exists only while there is a message, so the list has no empty item
        // otherwise.
        error?.let { value ->
            item { Text(value, color = MaterialTheme.colorScheme.error) }
        }

        item {
            Button(
                onClick = {
                    val selectedCategory = category
                    if (title.isBlank() || selectedCategory == null) {
                        error = mwText(
                            language,
                            "Le titre et la catégorie sont requis.",
                            "Title and category are required.",
                            "Nkombo mpe lolenge esengeli.",
                        )
                    } else {
                        scope.launch {
                            isPublishing = true
                            error = null
                            runCatching {
                                // `createEvent` must return the id before media can be uploaded,
                                // so the two calls run in sequence. If `upload` throws, the error
                                // is shown even though `createEvent` has already returned.
                                val eventId = repository.createEvent(
                                    category = selectedCategory,
                                    title = title,
                                    description = description,
                                    startAt = startAt,
                                    endAt = if (hasEndDate) endAt else null,
                                    venueName = venueName,
                                    address = address,
                                    city = city,
                                    countryCode = countryCode,
                                    isOnline = isOnline,
                                    onlineUrl = onlineUrl,
                                    isFree = isFree,
                                    currency = paymentCurrency,
                                    tickets = ticketsDraft,
                                    organizerName = organizerName,
                                    organizerPhone = organizerPhone,
                                    organizerWhatsApp = organizerWhatsApp,
                                    contactEmail = contactEmail,
                                    visibility = eventVisibility,
                                )
                                mediaRepository.upload(eventId, mediaDrafts)
                            }.onSuccess {
                                success = true
                                // `success` is set before `onPublished()`. The dialog only appears
                                // if this screen stays in composition after that callback.
                                onPublished()
                            }.onFailure { error = it.message }
                            // This is reached after both success and failure, so the button is
                            // re-enabled either way. While publishing, `enabled = !isPublishing`
                            // blocks a second submit.
                            isPublishing = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isPublishing,
            ) {
                if (isPublishing) {
                    CircularProgressIndicator()
                } else {
                    Text(mwText(language, "Créer l'événement", "Create event", "Sala événement"))
                }
            }
        }
    }

    if (success) {
        AlertDialog(
            onDismissRequest = { success = false },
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
                TextButton(onClick = { success = false }) {
                    Text("OK")
                }
            },
        )
    }
}

@Composable
private fun SectionTitle(title: String) {
    Text(
        title,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleLarge,
    )
}

@Composable
private fun Field(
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
private fun DateTimeInput(
    value: LocalDateTime,
    onValueChange: (LocalDateTime) -> Unit,
    formatter: DateTimeFormatter,
    label: String,
) {
    // The edited text lives here and is keyed on `value`, so an outside change to `value` resets
    // the field to the formatted date. Partial or invalid input such as "2025-0" stays local, and
    // the caller keeps its last valid date. Only text that parses with `formatter` reaches
    // `onValueChange`.
    var text by remember(value) { mutableStateOf(value.format(formatter)) }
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
    // The display name falls back to "media" when the provider returns no cursor, no row, or no
    // DISPLAY_NAME column.
    val title = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (index >= 0) cursor.getString(index) else null
        } else {
            null
        }
    } ?: "media"
    // An unknown type becomes the generic binary type, which the check below then rejects as
    // unsupported.
    val mimeType = context.contentResolver.getType(uri) ?: "application/octet-stream"
    val type = when {
        mimeType.startsWith("image/") -> "image"
        mimeType.startsWith("video/") -> "video"
        else -> throw IllegalStateException("Unsupported media type.")
    }
    // The whole file is read into memory before its size is checked.
    val bytes = context.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: throw IllegalStateException("Unable to read selected media.")
    // The limit is 50 × 1024 × 1024 = 52,428,800 bytes. This matches the "50 MB per file" hint
    // shown under the media button.
    if (bytes.size > 50 * 1024 * 1024) {
        throw IllegalArgumentException("A media file cannot exceed 50 MB.")
    }
    return EventMediaDraftUi(
        bytes = bytes,
        name = title,
        mimeType = mimeType,
        type = type,
    )
}

private fun categoryName(category: FenletixCategory, language: String): String =
    when (language) {
        "fr" -> category.nameFr
        "ln-CD" -> category.nameLn?.ifBlank { null } ?: category.nameFr
        else -> category.nameEn
    }
