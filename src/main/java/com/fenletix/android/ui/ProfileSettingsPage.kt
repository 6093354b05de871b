/*
 * Lists seven profile settings pages; declaration order fixes each ordinal.
 */
package com.fenletix.android.ui

internal enum class ProfileSettingsPage { HUB, SECURITY, PRIVACY, LANGUAGE, APPEARANCE, HELP, ABOUT }
