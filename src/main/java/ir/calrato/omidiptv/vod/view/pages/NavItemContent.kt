/*
 * Draws one navigation entry as a row filling its space: an icon, dimmed when the entry is
 * inactive, then a name label that fades in only while the navigation has focus. The label itself
 * is drawn by NavItemLabel, built from the same active flag and name, whose Content extension is
 * reached through a with block.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

internal class NavItemContent(
    private val isActive: Boolean,
    private val icon: ImageVector,
    private val isFocusNav: Boolean,
    private val name: String,
) {
    @Composable
    fun RowScope.Content() {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = icon,
                contentDescription = "Icon",
                modifier = Modifier
                    .size(24.dp)
                    .alpha(if (isActive) 1f else 0.5f),
                tint = Color.White
            )
            // The label is only shown while the navigation has focus
            AnimatedVisibility(
                visible = isFocusNav,
                enter = fadeIn(animationSpec = tween(delayMillis = 200)),
                exit = fadeOut(),
            ) {

                with(NavItemLabel(isActive = isActive, name = name)) { Content() }
            }
        }
    }
}
