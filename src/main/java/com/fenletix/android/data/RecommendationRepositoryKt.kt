@file:JvmName("RecommendationRepositoryKt")

package com.fenletix.android.data

/**
 * Values not in the set map to its first element, and an empty set throws.
 */
internal fun String.coerceIn(values: Set<String>): String = if (this in values) this else values.first()
