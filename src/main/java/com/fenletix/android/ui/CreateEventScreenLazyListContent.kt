/*
 * Gathers every piece of create-event screen state, the media picker launcher, the coroutine
 * scope, both repositories and the publish callback into one object. That object can be given
 * wherever a LazyListScope builder lambda is expected. When the list runs it, invoke passes all
 * held values, plus the list scope, on to CreateEventScreenContent. That function adds the items.
 * The object holds the MutableState objects themselves rather than their current values. Anything
 * written into them is therefore seen by the code that created them, and that code keeps ownership
 * of them. Nothing here copies, resets or checks any of the values.
 */
package com.fenletix.android.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.EventMediaRepository
import com.fenletix.android.data.FenletixCategory
import com.fenletix.android.data.FenletixRepository
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope

/**
 * Implements (LazyListScope) -> Unit so an instance works as a list builder lambda. The 36
 * constructor values are kept exactly as given and are read only when invoke runs, so each run
 * sees the states' current contents.
 */
internal class CreateEventScreenLazyListContent(
    private val language: String,
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val mediaLauncher: ManagedActivityResultLauncher<Array<String>, List<Uri>>,
    private val mediaState: MutableState<List<EventMediaDraftUi>>,
    private val categoriesState: MutableState<List<FenletixCategory>>,
    private val categoryState: MutableState<FenletixCategory?>,
    private val categoryOpenState: MutableState<Boolean>,
    private val dateFormatter: DateTimeFormatter,
    private val startState: MutableState<LocalDateTime>,
    private val endEnabledState: MutableState<Boolean>,
    private val endState: MutableState<LocalDateTime>,
    private val venueState: MutableState<String>,
    private val addressState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val countryState: MutableState<String>,
    private val onlineState: MutableState<Boolean>,
    private val onlineUrlState: MutableState<String>,
    private val capacityEnabledState: MutableState<Boolean>,
    private val capacityState: MutableState<String>,
    private val freeState: MutableState<Boolean>,
    private val ticketsState: MutableState<List<TicketDraftUi>>,
    private val currencyState: MutableState<String>,
    private val customCurrencyState: MutableState<String>,
    private val paymentMethodState: MutableState<String>,
    private val recipientState: MutableState<String>,
    private val accountState: MutableState<String>,
    private val instructionsState: MutableState<String>,
    private val visibilityState: MutableState<String>,
    private val scope: CoroutineScope,
    private val repository: FenletixRepository,
    private val mediaRepository: EventMediaRepository,
    private val onPublished: () -> Unit,
    private val isPublishingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val successState: MutableState<Boolean>,
) : (LazyListScope) -> Unit {
    // Called with the receiving list's scope whenever the list builds its items. This method adds
    // nothing itself. Every item comes from CreateEventScreenContent adding it to listScope.
    override fun invoke(listScope: LazyListScope) {
        // Arguments are positional and must follow CreateEventScreenContent's parameter order.
        // States of one type, such as the many String fields, can be swapped and still compile,
        // so the order matters.
        CreateEventScreenContent(language, titleState, descriptionState, mediaLauncher, mediaState, categoriesState, categoryState, categoryOpenState, dateFormatter, startState, endEnabledState, endState, venueState, addressState, cityState, countryState, onlineState, onlineUrlState, capacityEnabledState, capacityState, freeState, ticketsState, currencyState, customCurrencyState, paymentMethodState, recipientState, accountState, instructionsState, visibilityState, scope, repository, mediaRepository, onPublished, isPublishingState, errorState, successState, listScope)
    }
}
