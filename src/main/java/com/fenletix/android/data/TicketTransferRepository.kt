/*
 * Finds a ticket transfer recipient by username and transfers a ticket, each through a Supabase
 * Postgrest RPC. Each call encodes its argument object with the shared Json instance, then decodes
 * the RPC response.
 */
package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

class TicketTransferRepository {
    private val supabase = FenletixSupabase.client
    /**
     * Defaults and null properties are always written, so every parameter key reaches the RPC.
     */
    private val json = Json {
        encodeDefaults = true
        explicitNulls = true
    }

    private inline fun <reified T> params(value: T) =
        json.encodeToJsonElement(json.serializersModule.serializer<T>(), value).jsonObject

    suspend fun findRecipient(username: String): FenletixTicketTransferRecipient? {
        // For example, " @@alice " becomes "alice"; a blank result returns null without calling
        // the RPC.
        val clean = username.trim().trim('@')
        if (clean.isBlank()) return null
        return supabase.postgrest.rpc(
            "search_ticket_transfer_recipient",
            params(TransferSearchParams(clean)),
        ).decodeList<FenletixTicketTransferRecipient>().firstOrNull()
    }

    suspend fun transfer(ticketId: String, recipientId: String): FenletixTicketTransferResult =
        supabase.postgrest.rpc("transfer_my_ticket", params(TransferParams(ticketId, recipientId)))
            .decodeAs<FenletixTicketTransferResult>()
}
