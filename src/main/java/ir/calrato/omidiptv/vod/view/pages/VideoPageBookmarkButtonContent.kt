/*
 * Draws the inner row of the bookmark button as an icon and a label, both chosen by the
 * isBookmarked flag fixed at construction. When it is true, the row shows a close icon with the
 * remove-from-bookmarks string. When it is false, it shows a bookmark outline with the
 * add-to-bookmarks string.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.BookmarkBorder
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ir.calrato.omidiptv.R

internal class VideoPageBookmarkButtonContent(
    private val isBookmarked: Boolean
) {
    @Composable
    fun RowScope.Content() {
        Icon(
            imageVector = if (isBookmarked) Icons.Rounded.Close else Icons.Rounded.BookmarkBorder,
            contentDescription = "",
            modifier = Modifier.size(24.dp)
        )
        Text(
            if (isBookmarked) stringResource(id = R.string.vod_remove_from_bookmarks) else stringResource(
                id = R.string.vod_add_to_bookmarks
            )
        )
    }
}
