/*
 * Shows a white header over a horizontally scrolling row with one artist card for each artist-role
 * pairing in the list.
 */
package ir.calrato.omidiptv.vod.view.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

import ir.calrato.omidiptv.vod.models.VideoArtist

@Composable
fun ArtistRow(header: String, videoArtists: List<VideoArtist>) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(header, color = Color.White, fontSize = 30.sp)
        LazyRow {
            // The key joins artist id and role id, so one artist listed in two roles still gets
            // two distinct keys; a repeated artist-role pair would repeat a key, which Compose
            // lazy lists reject at runtime.
            items(videoArtists, key = { "${it.artist.id}_${it.role.id}" }) {
                // The click handler is empty, so tapping a card triggers nothing.
                ArtistCard(it.artist, it.role) {}
            }
        }
    }
}
