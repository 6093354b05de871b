/*
 * Shows a payment-proof image full screen on black, with pinch zoom and pan, swipe-down to
 * dismiss, a top bar with a close button and an optional caption bar. Zoom (scale, offset) and the
 * dismiss drag distance are local remembered state, all applied in one graphicsLayer so the image
 * follows the finger. The swipe handler runs only while the image is at about its base size, so
 * panning a zoomed image does not close the viewer. Both the close button and a long enough swipe
 * call onClose.
 */
package com.fenletix.android.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.fenletix.android.core.mwText
import kotlin.math.max

/**
 * Each pinch multiplies scale by zoom, then clamps it to 1..6: scale 4 with zoom 2 gives 8, stored
 * as 6. At 1.01 or less, offset resets to zero so the image recentres. pointerInput is keyed on
 * scale, so the drag detector restarts on every zoom change and exists only at 1.02 or less.
 * dismissDrag grows with downward moves, shrinks on upward ones only while positive, and never
 * drops below 0. Release past 150 px closes; otherwise it snaps back, so 100 down then 30 up
 * leaves 70, which resets to 0.
 */
@Composable
fun PremiumPaymentProofViewer(language: String, url: String, eventTitle: String, onClose:()->Unit) { var scale by remember{mutableFloatStateOf(1f)}; var offset by remember{mutableStateOf(Offset.Zero)}; var dismissDrag by remember{mutableFloatStateOf(0f)}
// Swipe down to dismiss, only while the image is not zoomed in
Box(Modifier.fillMaxSize().background(Color.Black).pointerInput(scale){if(scale<=1.02f)detectVerticalDragGestures(onDragEnd={if(dismissDrag>150f)onClose() else dismissDrag=0f},onVerticalDrag={_,d->if(d>0f||dismissDrag>0f)dismissDrag=max(0f,dismissDrag+d)})}){ AsyncImage(url,mwText(language,"Preuve de paiement","Payment proof","Preuve ya lifuti"),Modifier.fillMaxSize().clipToBounds().graphicsLayer{scaleX=scale;scaleY=scale;translationX=offset.x;translationY=offset.y+dismissDrag}.pointerInput(Unit){detectTransformGestures{_,pan,zoom,_->val n=(scale*zoom).coerceIn(1f,6f);scale=n;offset = if(n<=1.01f)Offset.Zero else offset+pan}},contentScale=ContentScale.Fit)
// The bar comes after the image in the Box, so it draws on top and its button stays tappable.
// weight(1f) gives the title the spare width and pushes the close button to the end.
Row(Modifier.fillMaxWidth().align(Alignment.TopCenter).statusBarsPadding().padding(12.dp),verticalAlignment=Alignment.CenterVertically){Text(mwText(language,"Preuve de paiement","Payment proof","Preuve ya lifuti"),Modifier.weight(1f),color=Color.White,fontWeight=FontWeight.Bold);IconButton(onClick=onClose){Icon(Icons.Filled.Close,null,tint=Color.White)}}
// The caption bar appears only for a non-blank eventTitle. It is padded for the navigation bar,
// and the title is cut to one line.
if(eventTitle.isNotBlank())Surface(Modifier.fillMaxWidth().align(Alignment.BottomCenter),color=Color.Black.copy(.72f)){Row(Modifier.navigationBarsPadding().padding(horizontal=18.dp,vertical=14.dp),verticalAlignment=Alignment.CenterVertically){Icon(Icons.Filled.Lock,null,tint=Color.White);Spacer(Modifier.width(10.dp));Column{Text(eventTitle,color=Color.White,fontWeight=FontWeight.SemiBold,maxLines=1);Text(mwText(language,"Preuve privée • Pince pour zoomer","Private proof • Pinch to zoom","Preuve privée • Zoom na misapi"),color=Color.White.copy(.7f),style=MaterialTheme.typography.labelSmall)}}} } }
