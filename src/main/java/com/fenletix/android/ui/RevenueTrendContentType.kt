/*
 * Turns a list position into a content type by passing the item at that index to the content-type
 * lambda.
 */
package com.fenletix.android.ui

class RevenueTrendContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
