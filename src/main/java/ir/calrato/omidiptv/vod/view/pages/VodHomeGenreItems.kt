/*
 * Adds one grid cell for each genre, using the list size for the count and showing a GenreCard for
 * the genre at each index.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import ir.calrato.omidiptv.vod.models.Genre
import ir.calrato.omidiptv.vod.view.components.GenreCard

fun LazyGridScope.genreItems(genres: SnapshotStateList<Genre>) {
    items(genres.size) { index ->
        GenreCard(genres[index])
    }
}
