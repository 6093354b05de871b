package com.fenletix.android.ui

/**
 * Exactly one of these five states holds for a username at any time.
 */
private enum class UsernameAvailability {
    IDLE,
    CHECKING,
    AVAILABLE,
    TAKEN,
    INVALID,
}
