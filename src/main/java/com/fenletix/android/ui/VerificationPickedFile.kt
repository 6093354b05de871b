/*
 * Carries a file picked for verification as raw bytes with its name, extension and content type.
 */
package com.fenletix.android.ui

internal data class VerificationPickedFile(
    val bytes: ByteArray,
    val name: String,
    val extension: String,
    val contentType: String,
)
