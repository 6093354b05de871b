/*
 * Carries one media item's raw bytes with its name and type labels.
 */
package com.fenletix.android.ui

import java.util.UUID

/**
 * Omitting id gives each instance a fresh random UUID string.
 */
internal data class EventMediaDraftUi(
    val id: String = UUID.randomUUID().toString(),
    val bytes: ByteArray,
    val name: String,
    val type: String,
    val mimeType: String
)
