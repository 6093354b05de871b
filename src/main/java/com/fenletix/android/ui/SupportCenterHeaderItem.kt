package com.fenletix.android.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText

// Header item of the support center list: title, subtitle and explanation.
internal fun SupportCenterHeaderItem(
    language: String,
): @Composable LazyItemScope.() -> Unit = {
    Text(text = mwText(language = language, fr = "Assistance Nuvela", en = "Nuvela Support", ln = "Lisungi ya Nuvela"), fontSize = 29.sp, fontWeight = FontWeight.Bold)
    Spacer(modifier = Modifier.height(7.dp))
    Text(text = mwText(language = language, fr = "Comment pouvons-nous vous aider ?", en = "How can we help?", ln = "Tokoki kosalisa yo ndenge nini?"), fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
    Text(text = mwText(language = language, fr = "Envoyez une demande à l’équipe Nuvela et suivez les réponses directement dans l’application.", en = "Send a request to the Nuvela team and follow replies directly in the app.", ln = "Tinda demande epai ya ekipi ya Nuvela mpe landa biyano na kati ya application."), color = MaterialTheme.colorScheme.onSurfaceVariant)
}
