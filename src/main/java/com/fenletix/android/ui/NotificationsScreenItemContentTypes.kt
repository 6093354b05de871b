/*
 * Turns a per-notification content type function into an index-based one by looking up each
 * position in the captured list.
 */
package com.fenletix.android.ui

import com.fenletix.android.data.FenletixNotification

class NotificationsScreenItemContentTypes(
    private val contentType: (FenletixNotification) -> Any?,
    private val items: List<FenletixNotification>
) : (Int) -> Any? {
    override fun invoke(
        index: Int
    ): Any? {
        return contentType(items[index])
    }
}
