package com.fenletix.android.ui

/** Default content type for list items: every item gets the same (null) type. */
fun MyTeamAccessNullContentType(item: Any?): Nothing? = null
