/*
 * Carries one attachment's raw bytes with its file name, content type and media kind.
 */
package com.fenletix.android.data

data class FenletixPendingSupportMedia(
    val bytes: ByteArray,
    val fileName: String,
    val contentType: String,
    val mediaKind: String
)
