/*
 * Key function that ignores its argument and always returns null.
 */
package com.fenletix.android.ui

private object DefaultItemKey : (Any) -> Any? {
    override fun invoke(unused: Any): Any? {
        return null
    }
}
