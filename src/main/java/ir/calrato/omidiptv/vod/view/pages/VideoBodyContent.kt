/*
 * Renders the loaded video's details by passing each field of the model held in videoState to
 * page.VideoPage. Bookmark toggles go back to page.toggleBookmark, together with the same
 * isBookmarked holder the page reads. VideoBodyLoader passes these same two holders to
 * page.loadData.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class VideoBodyContent(
    private val page: Video,
    private val videoState: MutableState<ir.calrato.omidiptv.vod.models.Video?>,
    private val isBookmarked: MutableState<Boolean>,
    private val context: Context,
    private val videoId: Long
) {
    @Composable
    operator fun invoke() {
        // While the value is null, apply is skipped and nothing is drawn. Because a MutableState
        // is read here, a later assignment to videoState triggers recomposition.
        videoState.value?.apply {
            page.VideoPage(
                title = translatedName,
                originalTitle = originalName,
                brief = brief,
                genres = genres.map { it.name },
                rating = rating!!.name,
                bannerUrl = bannerUrl,
                imdbScore = imdbScore,
                trailerPlayUrl = trailerPlayUrl,
                playUrl = playUrl,
                description = description,
                videoArtists = artists,
                productionYear = productionYear,
                country = country?.name,
                length = length,
                isBookmarked = isBookmarked.value,
                onToggleBookmark = { value ->
                    page.toggleBookmark(
                        context = context,
                        videoId = videoId,
                        isBookmarkedState = isBookmarked,
                        newState = value
                    )
                },
                serial = serial
            )
        }
    }
}
