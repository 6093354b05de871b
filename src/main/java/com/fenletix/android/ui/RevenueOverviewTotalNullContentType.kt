package com.fenletix.android.ui

// Content type selector for lazy items that gives every item no content type.
object RevenueOverviewTotalNullContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so every input, null included, gets the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
