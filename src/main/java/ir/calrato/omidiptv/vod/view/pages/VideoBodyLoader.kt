/*
 * Wraps one page.loadData call for a fixed videoId, handing it the videoState and isBookmarked
 * holders that VideoBodyContent renders from.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import androidx.compose.runtime.MutableState

internal class VideoBodyLoader(
    private val page: Video,
    private val context: Context,
    private val videoId: Long,
    private val videoState: MutableState<ir.calrato.omidiptv.vod.models.Video?>,
    private val isBookmarked: MutableState<Boolean>
) {
    /**
     * This is not declared as an operator, so callers must write invoke() explicitly rather than
     * calling the instance directly.
     */
    fun invoke() {
        page.loadData(
            context = context,
            videoId = videoId,
            videoStateToSet = videoState,
            isBookmarkedState = isBookmarked
        )
    }
}
