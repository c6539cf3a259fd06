/*
 * Lays out an artist page in one column on the theme's surface. A round picture sits beside the
 * name, birth year chip and biography, followed by a heading and a grid of productions. The
 * heading text is read through the passed activity, and the productions come as a snapshot list,
 * so items the caller adds later can reach the grid without a new call.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import ir.calrato.omidiptv.R
import ir.calrato.omidiptv.vod.models.Production
import ir.calrato.omidiptv.vod.view.components.ProductionGrid
import ir.calrato.omidiptv.vod.view.components.VideoAttributeChip

/**
 * The artist page: picture, name, birth year and biography above the artist's productions.
 */
@Composable
fun BodyContent(
    name: String,
    imageUrl: String,
    birthYear: Int,
    biography: String,
    activity: ArtistProductions,
    productions: SnapshotStateList<Production>,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 58.dp, vertical = 40.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The dark gray circle behind the image is what shows while the image loads or if it
            // fails.
            AsyncImage(
                model = imageUrl,
                contentDescription = name,
                modifier = Modifier
                    .size(128.dp)
                    .clip(CircleShape)
                    .background(Color.DarkGray, CircleShape)
            )
            Spacer(modifier = Modifier.width(20.dp))
            Column {
                Text(text = name, color = Color.White, fontSize = 36.sp, fontWeight = FontWeight.Bold)
                // The year is shown exactly as given, so a zero appears as 0.
                VideoAttributeChip(Icons.Rounded.CalendarMonth, birthYear.toString())
                Text(text = biography, color = Color.White, fontSize = 12.sp, textAlign = TextAlign.Justify)
            }
        }
        Spacer(modifier = Modifier.height(20.dp))
        // The heading is resolved through the activity passed in, not through the composition's
        // resources.
        Text(text = activity.getString(R.string.vod_productions), color = Color.White, fontSize = 30.sp)
        ProductionGrid(productions)
    }
}
