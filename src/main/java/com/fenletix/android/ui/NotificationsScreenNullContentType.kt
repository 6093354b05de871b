/*
 * Content type function that ignores its argument and returns null for every notification.
 */
package com.fenletix.android.ui

import com.fenletix.android.data.FenletixNotification

object NotificationsScreenNullContentType : (FenletixNotification) -> Nothing? {
    override fun invoke(
        notification: FenletixNotification
    ): Nothing? {
        return null
    }
}
