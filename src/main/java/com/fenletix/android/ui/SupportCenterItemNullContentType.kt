package com.fenletix.android.ui

// Default per-item value for the case list: no explicit content type.
object SupportCenterItemNullContentType : (Any?) -> Any? {
    /**
     * Ignores the item, so every case gets the same null value.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
