package ir.calrato.omidiptv.view.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// The app's blue, as on the sign-in panel; the updater draws white text on it.
val primaryColor = Color(15, 67, 114)

private val colorScheme = lightColorScheme(
    primary = primaryColor,
    onPrimary = Color.White,
)

@Composable
fun OmidiptvTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = colorScheme, content = content)
}
