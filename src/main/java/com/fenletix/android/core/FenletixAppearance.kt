package com.fenletix.android.core

import android.content.Context

enum class FenletixAppearance {
    SYSTEM,
    LIGHT,
    DARK,
}

/** The chosen appearance, kept on this device; SYSTEM follows the phone's dark mode. */
class FenletixAppearanceStore(context: Context) {
    private val prefs = context.getSharedPreferences("fenletix.appearance", Context.MODE_PRIVATE)

    var selected: FenletixAppearance
        get() = prefs.getString("appearance", null)
            ?.let { name -> FenletixAppearance.entries.firstOrNull { it.name == name } }
            ?: FenletixAppearance.SYSTEM
        set(value) {
            prefs.edit().putString("appearance", value.name).apply()
        }
}
