package com.fenletix.android.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Question and answer text come in fr, en and ln variants.
 */
private data class HelpArticle(
    val id: Int,
    val category: String,
    val icon: ImageVector,
    val frQ: String,
    val enQ: String,
    val lnQ: String,
    val frA: String,
    val enA: String,
    val lnA: String,
    val aliases: String = ""
)
