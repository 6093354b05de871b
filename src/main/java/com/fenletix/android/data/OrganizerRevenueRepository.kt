/*
 * Loads revenue analytics by calling one of two Supabase RPC functions, chosen by period, and
 * decodes the reply into FenletixRevenueDashboard.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

class OrganizerRevenueRepository {
    private val supabase = FenletixSupabase.client
    /**
     * Keeps unset optional values as explicit JSON nulls instead of dropping them from the
     * parameter object.
     */
    private val json = Json { explicitNulls = true; encodeDefaults = true; ignoreUnknownKeys = true }

    suspend fun dashboard(period: String = "30d", eventId: String? = null, from: String? = null, to: String? = null): FenletixRevenueDashboard {
        // Only the exact period "custom" uses the range function; from and to are passed only then
        // and are otherwise ignored.
        val custom = period == "custom"
        val params = if (custom) {
            json.encodeToJsonElement(RevenueRangeParams.serializer(), RevenueRangeParams(period, eventId, from, to)).jsonObject
        } else {
            json.encodeToJsonElement(RevenueParams.serializer(), RevenueParams(period, eventId)).jsonObject
        }
        return supabase.postgrest.rpc(
            if (custom) "fenletix_organizer_revenue_analytics_range" else "fenletix_organizer_revenue_analytics",
            params,
        ).decodeAs()
    }
}
