package com.fenletix.android.data

import com.fenletix.android.core.FenletixSupabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from

/**
 * FenletixTicket queries against Supabase, scoped to the signed-in attendee.
 */
class TicketRepository {
    private val supabase = FenletixSupabase.client

    /** The signed-in attendee's tickets, newest first. Not cached. */
    suspend fun myTickets(): List<FenletixTicket> {
        // Signed out returns an empty list without querying, so no select without the attendee
        // filter is ever sent.
        val attendeeId = supabase.auth.currentUserOrNull()?.id ?: return emptyList()
        return supabase.from("tickets")
            .select {
                filter {
                    eq("attendee_id", attendeeId)
                }
            }
            .decodeList<FenletixTicket>()
            .sortedByDescending { it.issuedAt }
    }

    /**
     * Tickets for a single booking the signed-in attendee purchased — `attendee_id` is applied too,
     * so a booking id can never widen scope past the attendee's own tickets.
     * Oldest first.
     */
    suspend fun ticketsForBooking(bookingId: String): List<FenletixTicket> {
        val attendeeId = supabase.auth.currentUserOrNull()?.id ?: return emptyList()
        return supabase.from("tickets")
            .select {
                filter {
                    eq("booking_id", bookingId)
                    eq("attendee_id", attendeeId)
                }
            }
            .decodeList<FenletixTicket>()
            .sortedBy { it.issuedAt }
    }

    /** One ticket the signed-in attendee owns, or null. */
    suspend fun ticket(id: String): FenletixTicket? {
        val attendeeId = supabase.auth.currentUserOrNull()?.id ?: return null
        return supabase.from("tickets")
            .select {
                filter {
                    eq("id", id)
                    eq("attendee_id", attendeeId)
                }
                // At most one row is decoded even if several match.
                limit(1)
            }
            .decodeList<FenletixTicket>()
            .firstOrNull()
    }

    /** Events for a set of tickets, keyed by event id — one query over all events,
     *  filtered to the tickets' event ids. */
    suspend fun eventsFor(tickets: List<FenletixTicket>): Map<String, FenletixEvent> {
        if (tickets.isEmpty()) return emptyMap()
        // A set collapses tickets sharing an event and gives fast membership checks.
        val ids = tickets.map { it.eventId }.toSet()
        // Every event row is fetched and decoded, then filtered in memory; a ticket whose event is
        // not returned simply has no map entry.
        return supabase.from("events")
            .select()
            .decodeList<FenletixEvent>()
            .filter { it.id in ids }
            .associateBy { it.id }
    }
}
