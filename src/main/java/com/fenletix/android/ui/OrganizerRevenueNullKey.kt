package com.fenletix.android.ui

// Key selector for lazy items that gives every item no key.
object OrganizerRevenueNullKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every input, null included, gets the same null key.
     */
    override fun invoke(item: Any?): Any? = null
}
