package ir.calrato.omidiptv.vod.view.theme

import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalRippleConfiguration
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import ir.calrato.omidiptv.view.theme.primaryColor

// The VOD and player screens draw white text on the surface, so the scheme is a dark one. Its primary is
// a light blue that reads on the surface, with the app's blue on it.
private val colorScheme = darkColorScheme(
    primary = Color(0xFF9ECAFF),
    onPrimary = primaryColor,
    surface = Color(0xFF121212),
    onSurface = Color.White,
    surfaceBright = Color(0xFF2C2C2C),
)

// Driven by the remote, the focused button's tint is what shows the focus, so it is stronger than the default.
@OptIn(ExperimentalMaterial3Api::class)
private val rippleConfiguration = RippleConfiguration(rippleAlpha = RippleAlpha(0.1f, 0.3f, 0.16f, 0.08f))

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OmidiptvVodTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colorScheme) {
        CompositionLocalProvider(
            LocalContentColor provides colorScheme.onSurface,
            LocalRippleConfiguration provides rippleConfiguration,
            content = content
        )
    }
}
