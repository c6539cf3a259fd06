/*
 * Fills the given genre list by passing the context and list to VodHome.loadGenres.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import androidx.compose.runtime.snapshots.SnapshotStateList
import ir.calrato.omidiptv.vod.models.Genre

fun loadGenresSection(context: Context, genres: SnapshotStateList<Genre>) {
    VodHome.loadGenres(context, genres)
}
