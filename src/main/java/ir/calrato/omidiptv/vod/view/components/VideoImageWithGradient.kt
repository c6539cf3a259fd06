/*
 * Loads the video image from a URL with a crossfade and a placeholder, filling the space and
 * scaling to full width. It then paints three gradient overlays on top, in the surface color
 * unless another is passed. The gradient positions are fixed pixel values, not scaled to the
 * composable's size. Their x values switch with the layout direction.
 */
package ir.calrato.omidiptv.vod.view.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.LayoutDirection
import coil.compose.AsyncImage
import coil.request.ImageRequest
import ir.calrato.omidiptv.R

@Composable
fun VideoImageWithGradient(
    url: String,
    modifier: Modifier = Modifier,
    gradientColor: Color = MaterialTheme.colorScheme.surface
) {
    // Read during composition and captured by the draw lambda, so every x position below follows
    // the current direction.
    val isRTL = LocalLayoutDirection.current == LayoutDirection.Rtl

    val context = LocalContext.current
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(url)
            .crossfade(true)
            .build(),
        contentDescription = "",
        modifier = modifier
            .fillMaxSize()
            .drawWithContent {
                // The image is drawn first so the gradients land on top of it; painting the rects
                // before this would leave them hidden under the image.
                drawContent()
                // With the default end at the bottom edge, everything above y=600 stays clear and
                // then fades into the gradient color.
                drawRect(
                    Brush.verticalGradient(
                        listOf(Color.Transparent, gradientColor),
                        startY = 600f
                    )
                )
                // Horizontal and diagonal fades are mirrored for right-to-left layouts
                drawRect(
                    Brush.horizontalGradient(
                        listOf(gradientColor, Color.Transparent),
                        startX = if (isRTL) 1620f else 300f,
                        endX = if (isRTL) 920f else 1000f
                    )
                )
                // In left-to-right layouts this runs from solid at (500,500) to clear at (1000,0),
                // so the lower-left corner is shaded.
                drawRect(
                    Brush.linearGradient(
                        listOf(gradientColor, Color.Transparent),
                        start = Offset(if (isRTL) 1420f else 500f, 500f),
                        end = Offset(if (isRTL) 920f else 1000f, 0f)
                    )
                )
            },
        placeholder = painterResource(R.drawable.image_placeholder),
        contentScale = ContentScale.FillWidth,
    )
}
