package com.fenletix.android.data

import kotlinx.serialization.Serializable

/** One link shown on a profile. */
@Serializable
data class FenletixProfileLink(
    val title: String,
    val url: String,
)
