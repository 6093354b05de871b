/*
 * Holds one category decoded by kotlinx.serialization, with snake_case JSON keys mapped through
 * SerialName.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when id, slug, name_fr or name_en is absent; name_ln and icon_name default to
 * null.
 */
@Serializable
data class FenletixCategory(
    val id: String,
    val slug: String,
    @SerialName("name_fr") val nameFr: String,
    @SerialName("name_en") val nameEn: String,
    @SerialName("name_ln") val nameLn: String? = null,
    @SerialName("icon_name") val iconName: String? = null,
)
