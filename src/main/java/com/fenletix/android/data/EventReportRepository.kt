/*
 * Sends an event report by packing the submit arguments into EventReportParams, encoding them with
 * its own Json setup, and calling submit_event_report through Postgrest.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class EventReportRepository {
    private val supabase = FenletixSupabase.client
    /**
     * With these settings every parameter, including unset ones, is sent as an explicit JSON null
     * instead of being left out.
     */
    private val json =
        Json {
            encodeDefaults = true
            explicitNulls = true
        }

    suspend fun submit(
        eventId: String,
        reason: String,
        details: String? = null,
        sourceSection: String? = null,
        recommendationRequestId: String? = null,
        algorithmVersion: String? = null,
    ) {
        // Details are trimmed, and blank text becomes null: "  " gives null, " spam " gives
        // "spam".
        val params =
            EventReportParams(
                eventId = eventId,
                reason = reason,
                details = details?.trim()?.takeIf { it.isNotEmpty() },
                sourceSection = sourceSection,
                recommendationRequestId = recommendationRequestId,
                algorithmVersion = algorithmVersion,
            )
        // Any exception from rpc reaches the caller, because none is caught here.
        supabase.postgrest.rpc(
            "submit_event_report",
            json.encodeToJsonElement(EventReportParams.serializer(), params).jsonObject,
        )
    }
}
