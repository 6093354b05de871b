/*
 * Bundles one media item's raw bytes with its type label and MIME type for upload.
 */
package com.fenletix.android.data

data class FenletixEventMediaUpload(
    val bytes: ByteArray,
    val type: String,
    val mimeType: String,
)
