/*
 * Shows a genre as a focusable card with its image and name, and opens the GenreProductions
 * activity when clicked. A focus flag drives two animations: the card scales up and the image
 * gains a white border while focused. On click, the caller's callback runs first, then an intent
 * carries the genre's name and id as extras.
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
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ir.calrato.omidiptv.vod.models.Genre
import ir.calrato.omidiptv.vod.view.pages.GenreProductions

/**
 * A caller can pass its own FocusRequester to move focus onto this card. onClick runs before the
 * activity starts, so it cannot stop the navigation.
 */
@Composable
fun GenreCard(genre: Genre, requester: FocusRequester = FocusRequester(), onClick: () -> Unit = {}) {
    val context = LocalContext.current
    // Remembered across recompositions and set by onFocusChanged; both animations below read it.
    var isFocused by remember { mutableStateOf(false) }
    // Unfocused cards draw at 90%, so the 190 by 107 dp image appears at about 171 by 96 dp.
    val scale by animateFloatAsState(targetValue = if (isFocused) 1f else 0.9f, label = "")
    // The border goes transparent rather than being removed, so its 3 dp keep their space and the
    // layout does not shift on focus.
    val borderColor by animateColorAsState(targetValue = if (isFocused) Color.White else Color.Transparent, label = "")

    // clickable supplies the focus target that the focus modifiers before it observe. Its
    // indication is null, so the scale and border are the only visual feedback.
    Column(
        modifier = Modifier
            .scale(scale)
            .focusRequester(requester)
            .onFocusChanged { isFocused = it.isFocused }
            .clickable(
                interactionSource = MutableInteractionSource(),
                indication = null,
                onClick = {
                    onClick()
                    // Open the productions page for this genre
                    val intent = Intent(context, GenreProductions::class.java)
                    intent.putExtra("genreName", genre.name)
                    intent.putExtra("genreId", genre.id)
                    context.startActivity(intent)
                }
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Coil loads the image asynchronously; the dark gray background shows while it loads or if
        // loading fails.
        AsyncImage(
            model = genre.imageUrl,
            contentDescription = "Poster",
            modifier = Modifier
                .size(190.dp, 107.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.DarkGray, RoundedCornerShape(12.dp))
                .border(3.dp, borderColor, RoundedCornerShape(12.dp))
        )
        Text(
            genre.name,
            modifier = Modifier.padding(top = 4.dp, bottom = 8.dp),
            color = Color.White,
            fontSize = 14.sp
        )
    }
}
