/*
 * White text label for a nav entry with 10 dp start padding, shown at full opacity when active and
 * half opacity otherwise.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class NavItemLabel(
    private val isActive: Boolean,
    private val name: String,
) {
    @Composable
    fun AnimatedVisibilityScope.Content() {
        Text(
            text = name,
            modifier = Modifier
                .padding(start = 10.dp)
                .alpha(if (isActive) 1f else 0.5f),
            color = Color.White,
        )
    }
}
