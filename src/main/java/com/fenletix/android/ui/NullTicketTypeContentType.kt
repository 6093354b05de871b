/*
 * Returns null as the content type for any item passed in.
 */
package com.fenletix.android.ui

internal object NullTicketTypeContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
