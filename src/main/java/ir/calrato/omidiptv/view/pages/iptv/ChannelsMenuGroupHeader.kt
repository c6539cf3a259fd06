/*
 * Draws a group's header row in the channel list as light-weight white text across the full width
 * on a fixed dark background.
 */
package ir.calrato.omidiptv.view.pages.iptv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight

@Composable
internal fun LazyItemScope.ChannelsMenuGroupHeader(groupTitle: String) {

    // Color takes red, green, blue and alpha here, so alpha 255 makes the header background fully
    // opaque.
    Text(
        groupTitle,
        modifier = Modifier
            .fillMaxWidth()
            .background(Color(8, 16, 22, 255)),
        color = Color.White,
        fontWeight = FontWeight.Light,
    )
}
