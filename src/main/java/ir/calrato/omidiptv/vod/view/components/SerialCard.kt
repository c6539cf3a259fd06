/*
 * Renders one series as a focusable poster card for a TV-style grid, with a "series" badge over
 * the poster and the translated name below it. Focus state is kept locally and drives two
 * animations: the card grows from 0.9 to full scale and its poster border fades from transparent
 * to white. The onFocus callback runs each time the card gains focus. Clicking opens the series
 * page activity, passing the series id as an intent extra.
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
import ir.calrato.omidiptv.vod.models.Serial

@Composable
fun SerialCard(
    modifier: Modifier = Modifier,
    serial: Serial,
    onClick: () -> Unit = {},
    onFocus: () -> Unit = {},
) {
    val context = LocalContext.current
    // Starts false, so every card first draws at 0.9 scale with an invisible border until focus
    // reaches it.
    var isFocused by remember { mutableStateOf(false) }
    // A focused card is drawn at 1/0.9, about 1.11 times the size of its unfocused neighbours.
    val scale by animateFloatAsState(
        targetValue = if (isFocused) 1f else 0.9f,
        label = ""
    )
    // The border is always drawn, so only its color changes; fading to Transparent hides it
    // without changing the layout.
    val borderColor by animateColorAsState(
        targetValue = if (isFocused) Color.White else Color.Transparent,
        label = ""
    )

    Column(
        modifier = modifier
            .scale(scale)
            .onFocusChanged {
                // Updated on both gaining and losing focus, so the animations reverse when focus
                // moves away; onFocus is called only on gain.
                isFocused = it.isFocused
                if (isFocused) onFocus()
            }
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null
            ) {
                // Opens the Serial page activity, which can read the series id from the "serialId"
                // extra.
                context.startActivity(
                    Intent(
                        context,
                        ir.calrato.omidiptv.vod.view.pages.Serial::class.java
                    ).apply {
                        putExtra("serialId", serial.id)
                    }
                )
            },
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Box stacks its children, so the badge Text is drawn over the top-left corner of the
        // poster.
        Box(
            modifier = Modifier
                .border(3.dp, borderColor, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            // The dark gray background fills the fixed 124×165 dp area while the poster loads or
            // if it fails to load.
            AsyncImage(
                model = serial.posterUrl,
                contentDescription = "Poster",
                modifier = Modifier
                    .size(124.dp, 165.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.DarkGray)
            )

            // The outer 6 dp padding insets the badge from the poster corner before the background
            // is drawn; alpha 120 of 255 gives black at about 47% opacity.
            Text(
                text = stringResource(R.string.series),
                color = Color.White,
                fontSize = 9.sp,
                modifier = Modifier
                    .padding(6.dp)
                    .background(Color(0, 0, 0, 120), RoundedCornerShape(6.dp))
                    .padding(horizontal = 4.dp, vertical = 0.dp)
            )
        }

        Text(
            text = serial.translatedName,
            color = Color.White,
            fontSize = 12.sp,
            modifier = Modifier.padding(start = 0.dp, top = 4.dp, end = 0.dp, bottom = 8.dp)
        )
    }
}
