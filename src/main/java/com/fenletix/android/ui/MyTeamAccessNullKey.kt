package com.fenletix.android.ui

/** Default content type for list items: every item gets the same (null) type. */
fun MyTeamAccessNullKey(item: Any?): Nothing? = null
