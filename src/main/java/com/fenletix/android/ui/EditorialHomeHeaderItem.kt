/*
 * Builds the home screen's header as a lazy list item. The column stacks the wordmark, a greeting
 * and a muted tagline. The greeting text depends on whether `name` is null, and each string is
 * chosen through `mwText` with the current language. The header has no state or callbacks: it
 * redraws only from its two constructor values.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText

/**
 * Header of the home screen: wordmark, greeting (personalised when a name is known) and tagline.
 */
internal class EditorialHomeHeaderItem(
    private val name: String?,
    private val language: String,
) {
    @Composable
    fun LazyItemScope.Content() {
        // This 20.dp inset is the same horizontal padding the home error item uses.
        Column(
            modifier = Modifier.padding(horizontal = 20.dp),
        ) {
            FenletixWordmark()
            Spacer(modifier = Modifier.height(12.dp))
            // A non-null `name` goes straight into each translation. In English this gives
            // "<name>, discover what’s happening"; with null, the greeting drops the prefix and
            // starts with a capital.
            Text(
                if (name != null) {
                    mwText(
                        language,
                        "$name, découvre ce qui se passe",
                        "$name, discover what’s happening",
                        "$name, mona oyo ezali kosalema",
                    )
                } else {
                    mwText(
                        language,
                        "Découvre ce qui se passe",
                        "Discover what’s happening",
                        "Mona oyo ezali kosalema",
                    )
                },
                fontSize = 29.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = 34.sp,
            )
            // The gap here is 9.dp, smaller than the 12.dp after the wordmark, which keeps the
            // tagline close to the greeting.
            Spacer(modifier = Modifier.height(9.dp))
            Text(
                mwText(
                    language,
                    "Des expériences, des rencontres et des moments à vivre.",
                    "Experiences, connections and moments to live.",
                    "Ba expériences, bokutani mpe bantango ya kozala.",
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 15.sp,
            )
        }
    }
}
