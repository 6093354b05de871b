/*
 * Holds a chosen proof file's name, MIME type and raw bytes together.
 */
package com.fenletix.android.ui

internal data class SelectedProof(
    val name: String,
    val mimeType: String,
    val bytes: ByteArray,
)
