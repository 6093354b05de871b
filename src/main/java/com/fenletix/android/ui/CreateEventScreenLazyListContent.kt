package com.fenletix.android.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import com.fenletix.android.data.EventMediaRepository
import com.fenletix.android.data.FenletixRepository
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope

/**
 * Bundles every piece of create-event screen state into one LazyListScope lambda. Each field is
 * passed unchanged to CreateEventScreenContent, with the list scope added last.
 */
private class CreateEventScreenLazyListContent(
    private val language: String,
    private val titleState: MutableState<String>,
    private val descriptionState: MutableState<String>,
    private val imageLauncher: ManagedActivityResultLauncher<androidx.activity.result.PickVisualMediaRequest, Uri?>,
    private val startDateState: MutableState<LocalDate>,
    private val endDateState: MutableState<LocalDate>,
    private val startTimeState: MutableState<LocalTime>,
    private val endTimeState: MutableState<LocalTime>,
    private val dateFormatter: DateTimeFormatter,
    private val locationState: MutableState<String>,
    private val cityState: MutableState<String>,
    private val categoryState: MutableState<String>,
    private val priceState: MutableState<Int?>,
    private val capacityState: MutableState<Int?>,
    private val ticketsState: MutableState<List<TicketDraftUi>>,
    private val draftState15: MutableState<Boolean>,
    private val draftState16: MutableState<Boolean>,
    private val draftState17: MutableState<Boolean>,
    private val draftState18: MutableState<Boolean>,
    private val draftState19: MutableState<Boolean>,
    private val draftState20: MutableState<Boolean>,
    private val draftState21: MutableState<Boolean>,
    private val draftState22: MutableState<Boolean>,
    private val draftState23: MutableState<Boolean>,
    private val draftState24: MutableState<Boolean>,
    private val draftState25: MutableState<Boolean>,
    private val draftState26: MutableState<Boolean>,
    private val draftState27: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val repository: FenletixRepository,
    private val mediaRepository: EventMediaRepository,
    private val onCreated: () -> Unit,
    private val isLoadingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
) : Function1<androidx.compose.foundation.lazy.LazyListScope, Unit> {
    // Adding a state means adding a constructor field and inserting it at the same position in
    // this call.
    override fun invoke(p1: androidx.compose.foundation.lazy.LazyListScope) {
        
            // Arguments are positional and must follow CreateEventScreenContent's parameter order.
            // The thirteen Boolean draft states share one type, so swapping two still compiles but
            // silently exchanges their flags.
            CreateEventScreenContent(language, titleState, descriptionState, imageLauncher, startDateState, endDateState, startTimeState, endTimeState, dateFormatter, locationState, cityState, categoryState, priceState, capacityState, ticketsState, draftState15, draftState16, draftState17, draftState18, draftState19, draftState20, draftState21, draftState22, draftState23, draftState24, draftState25, draftState26, draftState27, scope, repository, mediaRepository, onCreated, isLoadingState, errorState,p1)
        
    }
}
