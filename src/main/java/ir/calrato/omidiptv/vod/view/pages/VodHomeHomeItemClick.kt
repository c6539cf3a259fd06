/*
 * Returns a click handler that opens the GenreProductions activity, with the title and genreId as
 * extras, only for GENRE groups. Any other type, including null, does nothing.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context
import android.content.Intent
import ir.calrato.omidiptv.vod.models.HomeItemGroupType

fun homeItemClick(
    type: HomeItemGroupType?,
    context: Context,
    title: String?,
    genreId: Long?
): () -> Unit = {
    if (type == HomeItemGroupType.GENRE) {
        val intent = Intent(context, GenreProductions::class.java)
        intent.putExtra("genreName", title)
        intent.putExtra("genreId", genreId)
        context.startActivity(intent)
    }
}
