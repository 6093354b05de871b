package com.fenletix.android.data

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.serializer

/**
 * Nulls and defaults are always encoded, so every field appears as a parameter key.
 */
private val rpcJson = Json {
    explicitNulls = true
    encodeDefaults = true
}

private inline fun <reified T> rpcParams(value: T): JsonObject {
    return rpcJson.encodeToJsonElement(rpcJson.serializersModule.serializer<T>(), value).jsonObject
}

private fun String?.clean(): String? = this?.trim()?.takeIf { it.isNotEmpty() }
