/*
 * Wraps the splash activity's Body composable in a lambda usable as content.
 */
package ir.calrato.omidiptv.view.pages

import androidx.compose.runtime.Composable

class SplashScreenActivityContent(private val activity: SplashScreenActivity) {
    val content: @Composable () -> Unit = {
        activity.Body()
    }
}
