package com.fenletix.android.data

import android.net.Uri

/** Where a push notification leads, and the account it was sent to. */
data class FenletixPushRoute(
    val uri: Uri,
    val recipientUserId: String?,
)
