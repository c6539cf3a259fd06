/*
 * Composable entry point that draws the given VodHome through its Body.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.runtime.Composable

@Composable
internal fun VodHomeContent(home: VodHome) {
    home.Body()
}
