package com.fenletix.android.core

/** The text for the language code: "en" English, "ln" Lingala, anything else French. */
fun mwText(language: String, fr: String, en: String, ln: String): String = when (language) {
    "en" -> en
    "ln" -> ln
    else -> fr
}
