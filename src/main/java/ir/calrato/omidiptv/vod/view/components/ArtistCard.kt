/*
 * Renders a focusable, clickable circular card with an artist's photo, name and role, and opens
 * the ArtistProductions activity when clicked. A single focus flag drives both the card's scale
 * and the photo's border color, so focus is the only visual feedback. The optional onClick
 * callback runs before navigation and cannot cancel it.
 */
package ir.calrato.omidiptv.vod.view.components

import android.content.Intent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ir.calrato.omidiptv.vod.models.Artist
import ir.calrato.omidiptv.vod.models.Role
import ir.calrato.omidiptv.vod.view.pages.ArtistProductions

/**
 * The caller can pass requester to move focus onto this card programmatically; onClick is an extra
 * hook, not a replacement for the built-in navigation.
 */
@Composable
fun ArtistCard(artist: Artist, role: Role,requester:FocusRequester= FocusRequester(),onClick: () -> Unit = {},){
    val ctx = LocalContext.current
    var isFocused by remember { mutableStateOf(false) }
    // Unfocused cards shrink to 90% and animate back to full size on focus, so the focused card
    // stands out in a row of cards.
    val scale by animateFloatAsState(if (isFocused) 1f else 0.9f, label = "")
    val imageBorderColor by animateColorAsState(if (isFocused) Color.White else Color.Transparent, label = "")


    Column(
        modifier = Modifier
            .scale(scale)
            .focusRequester(requester)
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(interactionSource = MutableInteractionSource(), indication = null) {
                // The callback fires first, then the activity is started unconditionally.
                onClick()

                // The artist's id and name travel to the next screen as Intent extras under the
                // keys "artistId" and "artistName".
                val intent = Intent(ctx, ArtistProductions::class.java)
                intent.putExtra("artistId", artist.id)
                intent.putExtra("artistName", artist.name)
                ctx.startActivity(intent)

            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // The dark gray circle shows while the image loads or if it fails. The border is always
        // drawn at 3dp and only its color fades, so focusing never shifts the layout.
        AsyncImage(
            model = artist.imageUrl,
            contentDescription = "Poster",
            modifier = Modifier
                .size(92.dp, 92.dp)
                .clip(CircleShape)
                .background(Color.DarkGray, CircleShape)
                .border(3.dp, imageBorderColor, CircleShape),
        )

        Text(artist.name,
            modifier = Modifier.padding(0.dp,4.dp,0.dp,0.dp),
            color = Color.White,
            fontSize = 12.sp)

        // The role line is smaller and gray to set it below the artist's name.
        Text(role.name,
            modifier = Modifier.padding(0.dp,0.dp,0.dp,8.dp),
            color = Color(156,156,156),
            fontSize = 10.sp)
    }
}
