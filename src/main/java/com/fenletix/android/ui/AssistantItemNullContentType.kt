package com.fenletix.android.ui

// Default content type for the lazy list: none for any item.
internal object AssistantItemNullContentType : (Any?) -> Nothing? {
    /**
     * Returning null gives every item the same null content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
