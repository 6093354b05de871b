package com.fenletix.android.ui

// Default per-item value for the message list: no explicit content type.
object SupportConversationItemNullContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so every message gets the same null value.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
