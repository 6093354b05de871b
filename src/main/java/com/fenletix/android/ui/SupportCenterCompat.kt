/*
 * Lets callers open the support center with only a language, passing a back action that does
 * nothing.
 */
package com.fenletix.android.ui

import androidx.compose.runtime.Composable

@Composable
fun SupportCenterScreen(language: String) {
    SupportCenterScreen(language, onBack = {})
}
