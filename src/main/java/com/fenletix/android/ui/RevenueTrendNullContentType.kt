/*
 * A content-type function that always returns null, whatever item it gets.
 */
package com.fenletix.android.ui

object RevenueTrendNullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
