/*
 * Holds a report reason's value with its fr, en and ln texts.
 */
package com.fenletix.android.ui

internal data class ReportReason(val value: String, val fr: String, val en: String, val ln: String)
