package ir.calrato.omidiptv.vod.view.theme

import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import ir.calrato.omidiptv.view.theme.primaryColor

// The VOD and player screens draw white text on the surface, so the scheme is a dark one.
private val colorScheme = darkColorScheme(
    primary = primaryColor,
    onPrimary = Color.White,
    surface = Color(0xFF121212),
    onSurface = Color.White,
    surfaceBright = Color(0xFF2C2C2C),
)

@Composable
fun OmidiptvVodTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colorScheme) {
        CompositionLocalProvider(LocalContentColor provides colorScheme.onSurface, content = content)
    }
}
