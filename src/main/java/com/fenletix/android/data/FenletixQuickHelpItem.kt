/*
 * Describes one quick-help question-and-answer entry decoded from serialized data with
 * kotlinx.serialization.
 */
package com.fenletix.android.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Input missing the icon, sort_order or is_featured keys decodes to the defaults below.
 */
@Serializable
data class FenletixQuickHelpItem(
    val id: String,
    val slug: String,
    val category: String,
    val question: String,
    val answer: String,
    val icon: String = "help",
    @SerialName("sort_order")
    val sortOrder: Int = 0,
    @SerialName("is_featured")
    val isFeatured: Boolean = false,
)
