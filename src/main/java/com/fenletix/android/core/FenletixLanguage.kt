/*
 * Stores the chosen language by its enum name in private preferences and resolves it to the code
 * the text helpers take.
 */
package com.fenletix.android.core

import android.content.Context
import java.util.Locale

enum class FenletixLanguage(val code: String?) {
    AUTOMATIC(null),
    FRENCH("fr"),
    ENGLISH("en"),
    LINGALA("ln"),
}

/** The chosen language, kept on this device; AUTOMATIC follows the device's language. */
class FenletixLanguageStore(context: Context) {
    private val prefs = context.getSharedPreferences("fenletix.language", Context.MODE_PRIVATE)

    var selected: FenletixLanguage
        get() = prefs.getString("language", null)
            ?.let { name -> FenletixLanguage.entries.firstOrNull { it.name == name } }
            ?: FenletixLanguage.AUTOMATIC
        set(value) {
            prefs.edit().putString("language", value.name).apply()
        }

    /**
     * AUTOMATIC has a null code, so the device locale decides: "en" and "ln" pass through, and any
     * other, say German, gives "fr".
     */
    fun activeCode(): String = selected.code ?: when (Locale.getDefault().language) {
        "en" -> "en"
        "ln" -> "ln"
        else -> "fr"
    }
}
