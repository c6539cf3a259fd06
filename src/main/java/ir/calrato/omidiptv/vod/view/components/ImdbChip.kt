/*
 * Renders a score badge: a grey-bordered, rounded row holding a logo image, then the score and a
 * smaller "/10" suffix in white text. The whole chip is composed inside a left-to-right layout
 * scope, so the order of logo, number and suffix stays fixed whatever the surrounding direction
 * is.
 */
package ir.calrato.omidiptv.vod.view.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.calrato.omidiptv.R

@Composable
fun ImdbChip(score: Float) {
    //draw image on row
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {

        // The height is fixed at 20dp and the 1dp border is applied before padding, so the border
        // follows the outer edge of that 20dp row.
        Row(
            modifier = Modifier
                .border(
                    1.dp,
                    Color(162, 162, 162, 255),
                    shape = RoundedCornerShape(5.dp)
                )
                .padding(0.dp)
                .height(20.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The 4dp top and bottom padding inside the 20dp row leaves about 12dp of height for
            // the logo.
            Image(
                painter = painterResource(id = R.drawable.imdb_logo),
                contentDescription = "",
                modifier = Modifier.padding(
                    start = 4.dp,
                    top = 4.dp,
                    end = 0.dp,
                    bottom = 4.dp
                )
            )
            Row(
                modifier = Modifier
                    .padding(
                        start = 3.dp,
                        top = 0.dp,
                        end = 3.dp,
                        bottom = 0.dp
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // Float.toString prints the score as is, so 7.5f shows "7.5" and 8f shows "8.0".
                Text(
                    text = score.toString(),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black,
                    color = Color.White,
                )
                // Both texts are top-aligned, so the 1dp top padding moves the smaller 10sp suffix
                // down toward the larger score.
                Text(
                    text = "/10",
                    fontSize = 10.sp,
                    color = Color.White,
                    modifier = Modifier
                        .padding(
                            start = 0.dp,
                            top = 1.dp,
                            end = 0.dp,
                            bottom = 0.dp
                        )
                )
            }
        }
    }
}
