/*
 * Turns a per-notification key function into an index-based one, reading each position from the
 * captured list.
 */
package com.fenletix.android.ui

import com.fenletix.android.data.FenletixNotification

class NotificationsScreenItemKeys(
    private val key: (FenletixNotification) -> Any, private val items: List<FenletixNotification>
) : (Int) -> Any {
    override fun invoke(
        index: Int
    ): Any {
        return key(items[index])
    }
}
