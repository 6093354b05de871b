/*
 * Opens a trimmed, non-blank address in a Custom Tab, prefixing https when it has no scheme.
 */
package com.fenletix.android.ui

import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent

fun openFenletixLink(context: Context, rawUrl: String) {
    val trimmed = rawUrl.trim()
    if (trimmed.isBlank()) return
    val url = trimmed.let { if (it.startsWith("http://", true) || it.startsWith("https://", true)) it else "https://$it" }
    // Any failure while building or launching is swallowed.
    runCatching {
        CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setUrlBarHidingEnabled(true)
            .build()
            .launchUrl(context, Uri.parse(url))
    }
}
