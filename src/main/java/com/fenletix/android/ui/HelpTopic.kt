package com.fenletix.android.ui

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * id identifies the topic; fr, en and ln each carry its text.
 */
private data class HelpTopic(val id: String, val icon: ImageVector, val fr: String, val en: String, val ln: String)
