/*
 * Draws a small gray icon followed by a text value and a 10 dp gap, used to show one attribute of
 * a video. It has no container of its own, so the caller's layout, such as a Row, places the three
 * elements in line.
 */
package ir.calrato.omidiptv.vod.view.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun VideoAttributeChip(icon: ImageVector, value: String) {
    // The icon uses the same gray as the text, and its 2 dp end padding separates it from the
    // value.
    Icon(
        imageVector = icon,
        contentDescription = "",
        modifier = Modifier
            .padding(start = 0.dp, top = 0.dp, end = 2.dp, bottom = 0.dp)
            .size(16.dp),
        tint = Color(162, 162, 162, 255)
    )
    Text(
        text = value,
        color = Color(162, 162, 162, 255),
        fontSize = 10.sp
    )
    // The trailing gap keeps this chip apart from the next chip placed in the same row.
    Spacer(
        Modifier.width(10.dp)
    )
}
