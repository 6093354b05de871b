/*
 * Renders one text line reporting how many of a response's totalCount entries are shown, drawn as
 * lazy list item content with muted color and vertical padding.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fenletix.android.core.mwText
import com.fenletix.android.data.FenletixSocialConnectionsResponse

internal class SocialConnectionsCountLabel(
    private val language: String,
    private val response: FenletixSocialConnectionsResponse
) {
    @Composable
    fun Content(itemScope: LazyItemScope) {
        // mwText gets language plus three wordings of the same count; with shownCount 5 and
        // totalCount 20 the English one reads "5 shown of 20".
        Text(
            text = mwText(
                language,
                "${response.shownCount} affichés sur ${response.totalCount}",
                "${response.shownCount} shown of ${response.totalCount}",
                "${response.shownCount} na ${response.totalCount}"
            ),
            modifier = Modifier.padding(vertical = 18.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 12.sp
        )
    }
}
