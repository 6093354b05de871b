package com.fenletix.android.ui

// Default item key for the lazy list: no key for any item.
internal object AssistantItemNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item no explicit key.
     */
    override fun invoke(item: Any?): Nothing? = null
}
