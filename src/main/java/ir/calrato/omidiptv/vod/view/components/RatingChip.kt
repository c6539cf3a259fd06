/*
 * Draws a compact grey chip with rounded corners that shows the given rating text in small,
 * extra-bold type, centred inside a row of fixed height.
 */
package ir.calrato.omidiptv.vod.view.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Simple rating/certification chip.
 */
@Composable
fun RatingChip(rating: String) {
    // Background comes before padding, so the grey fill also covers the 3.dp side padding. The
    // 14.dp minimum width applies inside that padding, so an empty or one-character rating still
    // gives a chip about 20.dp wide.
    Row(
        modifier = Modifier
            .background(
                color = Color(146, 146, 146, 255),
                shape = RoundedCornerShape(5.dp)
            )
            .padding(horizontal = 3.dp, vertical = 0.dp)
            .height(20.dp)
            .defaultMinSize(minWidth = 14.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // No colour is set here, so the text takes the content colour of its surroundings.
        Text(
            text = rating,
            fontSize = 11.sp,
            fontWeight = FontWeight.Black
        )
    }
}
