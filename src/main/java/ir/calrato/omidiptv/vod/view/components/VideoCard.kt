/*
 * Draws a focusable poster card for one video: a poster with a small label laid over it, and the
 * video's translated name below. A remembered focus flag drives an animated scale and border
 * color, and each gain of focus calls the caller's onFocus. Clicking starts the video details
 * activity and passes the video's id under the key "videoId".
 */
package ir.calrato.omidiptv.vod.view.components

import android.content.Intent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.vod.models.Video

@Composable
fun VideoCard(
    modifier: Modifier = Modifier,
    video: Video,
    onClick: () -> Unit = {},
    onFocus: () -> Unit = {}
) {
    val context = LocalContext.current
    // The flag is kept per card and changed only by the focus listener below; it starts false, so
    // every card first shows at reduced size with no visible border.
    var isFocused by remember { mutableStateOf(false) }
    // Both values animate to their new target instead of jumping; an unfocused card scales to 0.9,
    // so its 124dp-wide poster draws at about 111.6dp.
    val scale by animateFloatAsState(targetValue = if (isFocused) 1f else 0.9f, label = "")
    val borderColor = animateColorAsState(targetValue = if (isFocused) Color.White else Color.Transparent, label = "").value
    
    Column(
        modifier = modifier
            .scale(scale)
            .onFocusChanged {
                isFocused = it.isFocused
                // The callback runs only when focus is gained, not when it is lost.
                if (isFocused) {
                    onFocus()
                }
            }
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null,
                onClick = {
                    // Opens the video details page for this item
                    val intent = Intent(context, ir.calrato.omidiptv.vod.view.pages.Video::class.java)
                    intent.putExtra("videoId", video.id)
                    context.startActivity(intent)
                }
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // A Box stacks its children, so the label is drawn over the top-start corner of the
        // poster; the 12dp border corners match the image clip.
        Box(
            modifier = Modifier.border(3.dp, borderColor, RoundedCornerShape(12.dp))
        ) {
            AsyncImage(
                model = video.posterUrl,
                contentDescription = "Poster",
                modifier = Modifier
                    .size(124.dp, 165.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.DarkGray),
            )
            
            // The padding before the background moves the badge 6dp in from the poster edge, and
            // the padding after it adds space inside the badge; 0x78000000 is ARGB black at alpha
            // 120 of 255.
            Text(
                text = stringResource(R.string.movie),
                modifier = Modifier
                    .padding(6.dp)
                    .background(Color(0x78000000), RoundedCornerShape(6.dp))
                    .padding(horizontal = 4.dp, vertical = 0.dp),
                color = Color.White,
                fontSize = 9.sp
            )
        }
        
        // The padding puts 4dp above the name and 8dp below it.
        Text(
            text = video.translatedName,
            modifier = Modifier.padding(0.dp, 4.dp, 0.dp, 8.dp),
            color = Color.White,
            fontSize = 12.sp
        )
    }
}
