/*
 * Lists the states a username check can report, from idle through checking to its outcome.
 */
package com.fenletix.android.ui

internal enum class UsernameAvailability {
    IDLE,
    CHECKING,
    AVAILABLE,
    TAKEN,
    INVALID,
}
