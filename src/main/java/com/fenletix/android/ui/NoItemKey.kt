/*
 * A function object that returns null for any item.
 */
package com.fenletix.android.ui

private object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
