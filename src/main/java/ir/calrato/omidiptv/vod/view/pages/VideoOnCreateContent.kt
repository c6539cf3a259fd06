/*
 * Composable wrapper that draws the given video by calling its Body.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.runtime.Composable

@Composable
fun VideoOnCreateContent(video: Video) {
    video.Body()
}
