/*
 * Reads the picked image fully into memory through the ContentResolver and returns the bytes after
 * passing them through prepareAvatar.
 */
package com.fenletix.android.ui

import android.content.Context
import android.net.Uri

suspend fun readAvatarBytes(
    context: Context,
    uri: Uri
): ByteArray {
    // A null stream throws IllegalStateException with message INVALID_AVATAR.
    val opened = context.contentResolver.openInputStream(uri)
        ?: error("INVALID_AVATAR")
    return prepareAvatar(opened.use { it.readBytes() })
}
