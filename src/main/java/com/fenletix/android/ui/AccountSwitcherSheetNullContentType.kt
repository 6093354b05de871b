/*
 * Gives every item a null content type, so all rows share one.
 */
package com.fenletix.android.ui

internal object AccountSwitcherSheetNullContentType : (Any?) -> Nothing? {
    override operator fun invoke(item: Any?): Nothing? {
        return null
    }
}
