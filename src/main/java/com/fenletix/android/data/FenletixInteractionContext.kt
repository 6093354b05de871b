/*
 * Describes where an interaction came from; only source is required, and every other field
 * defaults to null or an empty map.
 */
package com.fenletix.android.data

data class FenletixInteractionContext(
    val source: String,
    val sourceSection: String? = null,
    val displayPosition: Int? = null,
    val serverRank: Int? = null,
    val recommendationRequestId: String? = null,
    val algorithmVersion: String? = null,
    val metadata: Map<String, String> = emptyMap()
)
