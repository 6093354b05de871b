/*
 * Shows a bottom sheet that explains the security selfie and starts the system camera through the
 * preview-picture contract. A returned bitmap is compressed to JPEG in memory and passed straight
 * to onSubmit. The caller owns the upload and reports its progress and failures back through
 * loading and error. While loading is true the sheet cannot be dismissed and both buttons are
 * disabled, so neither a second capture nor the Later path can start during an upload.
 */
package com.fenletix.android.ui

import android.graphics.Bitmap
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.fenletix.android.core.mwText
import java.io.ByteArrayOutputStream

/**
 * Takes the selfie that secures a ticket with the system camera and hands it on as JPEG bytes.
 * The caller sends it, and passes back whether it is sending and what went wrong.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TicketSelfieCapture(
    language: String,
    loading: Boolean,
    error: String?,
    onSubmit: (ByteArray) -> Unit,
    onErrorChange: (String?) -> Unit,
    onDismiss: () -> Unit,
) {
    // The camera's picture comes back as a bitmap; a cancelled capture returns null and changes nothing.
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bitmap: Bitmap? ->
        if (bitmap != null) {
            // Quality is 92 of 100. compress writes the whole image into the in-memory stream, and
            // toByteArray copies it out as the result of use.
            val jpeg = ByteArrayOutputStream().use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 92, out)
                out.toByteArray()
            }
            // Each successful capture is submitted at once, with no preview or confirm step. A
            // cancelled capture never reaches this line.
            onSubmit(jpeg)
        }
    }

    // Swiping the sheet away or tapping outside it goes to onDismiss, the same path as Later,
    // unless an upload is running.
    ModalBottomSheet(onDismissRequest = { if (!loading) onDismiss() }) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp).padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            Text(
                mwText(language, "Selfie de sécurité", "Security selfie", "Selfie ya bokengi"),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            Text(
                mwText(
                    language,
                    "Ton billet est lié à ton visage : à l’entrée, le contrôleur compare ce selfie avec toi.",
                    "Your ticket is tied to your face: at the entrance, staff compare this selfie with you.",
                    "Tike na yo ekangami na elongi na yo: na ekoteli, bato ya bokengi bakokokanisa selfie oyo na yo.",
                ),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // The previous message is cleared before each attempt, so an old failure does not stay
            // on screen over a new capture.
            Button(
                onClick = {
                    onErrorChange(null)
                    // Without a camera app the launch fails; that is told rather than thrown.
                    runCatching { camera.launch(null) }.onFailure {
                        onErrorChange(mwText(language, "Aucun appareil photo disponible.", "No camera is available.", "Kamera ezali te."))
                    }
                },
                modifier = Modifier.fillMaxWidth().height(56.dp),
                enabled = !loading,
            ) {
                if (loading) {
                    // The spinner uses the button's content color, so it stays visible on the
                    // button's fill.
                    CircularProgressIndicator(Modifier.size(22.dp), color = LocalContentColor.current, strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Filled.PhotoCamera, contentDescription = null)
                    Spacer(Modifier.width(8.dp))
                    Text(mwText(language, "Prendre un selfie", "Take a selfie", "Zwa selfie"), fontWeight = FontWeight.SemiBold)
                }
            }
            // Later calls the caller's onDismiss directly, so the caller decides what skipping the
            // selfie means.
            TextButton(onClick = onDismiss, modifier = Modifier.fillMaxWidth(), enabled = !loading) {
                Text(mwText(language, "Plus tard", "Later", "Sima"))
            }
        }
    }
}
