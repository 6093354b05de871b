/*
 * Content-type lambda that returns null for every item, whatever it is.
 */
package com.fenletix.android.ui

object RevenueCompareTotalNullContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
