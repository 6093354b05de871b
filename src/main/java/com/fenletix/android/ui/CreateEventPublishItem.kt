/*
 * Shows the event form's full-width publish button and, on click, turns the form's shared
 * MutableState values into a publish request. The click handler first converts each ticket draft
 * and stops the whole attempt with a localized error if any draft fails. It then builds multi-line
 * payment notes for paid events and launches publishEvent on the supplied coroutine scope. Most
 * fields, including the busy, error and success flags, are passed to publishEvent as state holders
 * rather than values. The button stays disabled while busy, while the title is blank, or until a
 * category is chosen.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.fenletix.android.core.mwText
import com.fenletix.android.data.EventMediaRepository
import com.fenletix.android.data.FenletixCategory
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixTicketTypeDraft

import java.time.LocalDateTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Every state here must be the same instance that the form fields write to, or the button would
 * check and publish different values from those shown on screen.
 */
internal class CreateEventPublishItem(
    private val language: String,
    private val scope: CoroutineScope,
    private val repository: FenletixRepository,
    private val mediaRepo: EventMediaRepository,
    private val onPublished: () -> Unit,
    private val categoryState: MutableState<FenletixCategory?>,
    private val errorState: MutableState<String?>,
    private val ticketsState: MutableState<List<TicketDraftUi>>,
    private val freeState: MutableState<Boolean>,
    private val currencyState: MutableState<String>,
    private val paymentMethodState: MutableState<String>,
    private val recipientState: MutableState<String>,
    private val accountState: MutableState<String>,
    private val instructionsState: MutableState<String>,
    private val busyState: MutableState<Boolean>,
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val startState: MutableState<LocalDateTime>,
    private val endEnabledState: MutableState<Boolean>,
    private val endState: MutableState<LocalDateTime>,
    private val venueState: MutableState<String>,
    private val addressState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val countryState: MutableState<String>,
    private val capacityEnabledState: MutableState<Boolean>,
    private val capacityState: MutableState<String>,
    private val visibilityState: MutableState<String>,
    private val mediaState: MutableState<List<EventMediaDraftUi>>,
    private val successState: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {

    // Reading busy, title and category in the enabled expression subscribes this item to changes
    // in those three states, so the button re-enables or disables as they change.
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The category check partly repeats the enabled condition and gives the code below a
        // non-null category to pass on.
        Button(
            onClick = {
                val category = categoryState.value ?: return@Button
                errorState.value = null
                val tickets = ticketsState.value.mapNotNull { ui ->
                    runCatching {
                        FenletixTicketTypeDraft(
                            ui.id,
                            ui.name.trim(),
                            ui.description,
                            if (freeState.value) 0.0 else ui.price.replace(',', '.').toDouble(),
                            ui.quantity.toIntOrNull(),
                            currencyState.value
                        )
                    }.getOrNull()
                }
                // A single unparsable ticket price aborts publishing
                if (tickets.size != ticketsState.value.size) {
                    // Comparing the sizes works because mapNotNull removes each failed draft. For
                    // example, three drafts with one bad price leave two, so the counts differ.
                    errorState.value = mwText(
                        language,
                        "Vérifie les prix des billets.",
                        "Check ticket prices.",
                        "Tala ntalo ya batike."
                    )
                    // No publish is launched and busy is not touched here, so the user can correct
                    // the price and tap again.
                    return@Button
                }
                val paymentNotes = if (freeState.value) {
                    // Free events send no payment notes at all, rather than an empty string.
                    null
                } else {
                    // Builds one line per field, and the labels stay French whatever the language.
                    // An empty method, recipient or account still produces a line with an empty
                    // value, but blank instructions are left out. For example, method "Cash" with
                    // no instructions gives three lines.
                    listOf(
                        "Moyen de paiement: ${paymentMethodState.value.trim()}",
                        "Bénéficiaire: ${recipientState.value.trim()}",
                        "Numéro / compte: ${accountState.value.trim()}",
                        instructionsState.value.trim().takeIf { it.isNotEmpty() }?.let { "Instructions: $it" }
                    ).filterNotNull().joinToString("\n")
                }
                scope.launch {
                    // Runs outside composition in the given scope. The category, payment notes and
                    // ticket list are fixed at click time, while the remaining fields are handed
                    // over as state holders rather than values.
                    publishEvent(
                        busy = busyState,
                        repository = repository,
                        category = category,
                        payment = paymentNotes,
                        ticketPayload = tickets,
                        mediaRepo = mediaRepo,
                        title = titleState,
                        description = descriptionState,
                        start = startState,
                        endEnabled = endEnabledState,
                        end = endState,
                        venue = venueState,
                        address = addressState,
                        city = cityState,
                        country = countryState,
                        capacityEnabled = capacityEnabledState,
                        capacity = capacityState,
                        free = freeState,
                        currency = currencyState,
                        visibility = visibilityState,
                        media = mediaState,
                        onPublished = onPublished,
                        success = successState,
                        language = language,
                        error = errorState
                    )
                }
            },
            enabled = !busyState.value && titleState.value.isNotBlank() && categoryState.value != null,
            modifier = Modifier.fillMaxWidth().height(56.dp)
        ) { CreateEventButtonContent(language, busyState) }
    }
}
