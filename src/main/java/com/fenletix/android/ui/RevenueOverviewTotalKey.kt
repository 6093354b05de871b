/*
 * Turns a list position into a key by passing the item at that index to the key lambda.
 */
package com.fenletix.android.ui

class RevenueOverviewTotalKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
