/*
 * Lays out productions in a lazily built vertical grid and chooses a card for each item by its
 * runtime subtype. Adaptive(124.dp) fits as many columns as the width allows, each at least 124dp,
 * so a 400dp width gives 3 columns.
 */
package ir.calrato.omidiptv.vod.view.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ir.calrato.omidiptv.vod.models.Production
import ir.calrato.omidiptv.vod.models.Serial
import ir.calrato.omidiptv.vod.models.Video

@Composable
fun ProductionGrid(productions: List<Production>) {
    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        LazyVerticalGrid(
            columns = GridCells.Adaptive(124.dp),
        ) {
            items(productions.size) {
                // The index from items is used to read the list, and the smart cast in when hands
                // each card its own type. Any other subtype still takes a cell but draws nothing.
                when (val production = productions[it]) {
                    is Video -> {
                        VideoCard(video = production)
                    }

                    is Serial -> {
                        SerialCard(serial = production)
                    }

                    else -> {}
                }

            }
        }
    }
}
