/*
 * Turns a per-item key function into a key lookup by list position.
 */
package com.fenletix.android.ui

class RevenueTrendKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * An index outside items throws; a null item is still passed to key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
