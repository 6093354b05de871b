/*
 * Builds item content for a lazy list that draws one pending attachment by its index. It shows a
 * kind icon, the file name and a remove button that passes the index back. The media list is
 * captured when the lambda is built. The item count the caller uses must therefore match that
 * list, since media[index] throws when the index is out of range.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fenletix.android.data.FenletixPendingSupportMedia

// Item content for one pending attachment: kind icon, file name and a remove button.
internal fun PendingMediaRowItem(
    media: List<FenletixPendingSupportMedia>,
    onRemove: (Int) -> Unit,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item = media[index]
    Surface(shape = RoundedCornerShape(14.dp)) {
        Row(modifier = Modifier.padding(9.dp), verticalAlignment = Alignment.CenterVertically) {
            // Only the exact kind "video" gets the camera icon; every other kind value gets the
            // image icon.
            Icon(imageVector = if (item.mediaKind == "video") Icons.Default.Videocam else Icons.Default.Image, contentDescription = null)
            Spacer(modifier = Modifier.width(6.dp))
            // The name is limited to one line and 120.dp so that a long file name cannot push the
            // remove button out of the row.
            Text(text = item.fileName, modifier = Modifier.widthIn(max = 120.dp), maxLines = 1)
            // Only the position is reported, so the caller must remove that index from the list
            // the row was built from.
            IconButton(onClick = { onRemove(index) }) {
                Icon(Icons.Default.Close, modifier = Modifier.size(18.dp), contentDescription = null)
            }
        }
    }
}
