package com.fenletix.android.ui

/** Maps a list index to the stable key of the item at that position. */
internal class MyTeamAccessItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) {
    /**
     * Keys must be unique across items; Compose rejects duplicate keys.
     */
    internal operator fun invoke(index: Int): Any = key(items[index])
}
