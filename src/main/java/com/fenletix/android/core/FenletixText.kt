package com.fenletix.android.core

/** The text for the language code: "en" English, "ln" Lingala, anything else French. */
fun mwText(language: String, fr: String, en: String, ln: String): String = when (language) {
    "en" -> en
    "ln" -> ln
    else -> fr
}

/** The same, called on the language code: `language.mwText(fr, en, ln)`. */
@JvmName("mwTextFor")
fun String.mwText(fr: String, en: String, ln: String): String = mwText(this, fr, en, ln)
