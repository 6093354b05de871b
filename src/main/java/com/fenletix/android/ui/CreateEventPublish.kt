/*
 * Publishes a new event from form state. It sets busy, creates the event through the repository,
 * uploads any selected media against the returned id, and then clears busy. On success it sets the
 * success flag and calls onPublished. Any thrown failure is caught and its message, or a localized
 * fallback, is written to error.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.MutableState
import com.fenletix.android.core.mwText
import com.fenletix.android.data.EventMediaRepository
import com.fenletix.android.data.FenletixCategory
import com.fenletix.android.data.FenletixEventMediaUpload
import com.fenletix.android.data.FenletixRepository
import com.fenletix.android.data.FenletixTicketTypeDraft
import java.time.LocalDateTime
import java.time.ZoneId

internal suspend fun publishEvent(
    busy: MutableState<Boolean>,
    repository: FenletixRepository,
    category: FenletixCategory,
    payment: String?,
    ticketPayload: List<FenletixTicketTypeDraft>,
    mediaRepo: EventMediaRepository,
    title: MutableState<String>,
    description: MutableState<String>,
    start: MutableState<LocalDateTime>,
    endEnabled: MutableState<Boolean>,
    end: MutableState<LocalDateTime>,
    venue: MutableState<String>,
    address: MutableState<String>,
    city: MutableState<String>,
    country: MutableState<String>,
    capacityEnabled: MutableState<Boolean>,
    capacity: MutableState<String>,
    free: MutableState<Boolean>,
    currency: MutableState<String>,
    visibility: MutableState<String>,
    media: MutableState<List<EventMediaDraftUi>>,
    onPublished: () -> Unit,
    success: MutableState<Boolean>,
    language: String,
    error: MutableState<String?>
) {
    busy.value = true
    runCatching {
        // Dates are sent as offset date-time strings in the device's default zone, together with
        // that zone's id. End is null when endEnabled is false. Capacity is null when disabled or
        // unparsable, so "12a" gives null.
        val id = repository.createEvent(
            category.id,
            title.value,
            description.value,
            start.value.atZone(ZoneId.systemDefault()).toOffsetDateTime().toString(),
            if (endEnabled.value) end.value.atZone(ZoneId.systemDefault()).toOffsetDateTime().toString() else null,
            ZoneId.systemDefault().id,
            venue.value,
            address.value,
            city.value,
            country.value,
            if (capacityEnabled.value) capacity.value.toIntOrNull() else null,
            free.value,
            currency.value,
            payment,
            visibility.value,
            ticketPayload
        )
        // Upload runs only after createEvent returns an id, so if the upload throws, onFailure
        // runs even though the event already exists.
        val selectedMedia = media.value
        if (selectedMedia.isNotEmpty()) {
            mediaRepo.upload(
                id,
                selectedMedia.map { FenletixEventMediaUpload(it.bytes, it.type, it.mimeType) }
            )
        }
        id
    }.onSuccess {
        success.value = true
        onPublished()
    }.onFailure {
        error.value = it.message ?: mwText(language, "Publication impossible.", "Unable to publish.", "Tokoki kobimisa te.")
    }
    // This runs after either branch, so the spinner clears whether publishing succeeded or failed.
    busy.value = false
}
