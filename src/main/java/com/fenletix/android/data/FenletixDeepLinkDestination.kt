/*
 * Defines the closed set of screens a deep link can lead to; only Booking allows its identifier to
 * be missing.
 */
package com.fenletix.android.data

sealed interface FenletixDeepLinkDestination {
    data class Profile(val userId: String) : FenletixDeepLinkDestination
    data class Event(val eventId: String) : FenletixDeepLinkDestination
    data class Booking(val bookingId: String?) : FenletixDeepLinkDestination
    data object Notifications : FenletixDeepLinkDestination
}
