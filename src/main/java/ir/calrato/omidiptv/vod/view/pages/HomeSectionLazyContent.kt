/*
 * Turns the observable list of home item groups into LazyColumn rows, one ProductionRow per group.
 * An instance is passed wherever a LazyListScope builder lambda is expected, and each call reads
 * homeItemGroups again. Every row shares the same context, coroutine scope and list state for its
 * click and focus callbacks.
 */
package ir.calrato.omidiptv.vod.view.pages

import android.content.Context

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import ir.calrato.omidiptv.vod.models.HomeItemGroup
import ir.calrato.omidiptv.vod.models.HomeItemGroupType
import ir.calrato.omidiptv.vod.view.components.ProductionRow

import kotlinx.coroutines.CoroutineScope

class HomeSectionLazyContent(
    private val homeItemGroups: SnapshotStateList<HomeItemGroup>,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val lazyListState: LazyListState,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        homeItemGroups.forEachIndexed { index, homeItemGroup ->

            val (title, productions, type, typeValue) = homeItemGroup

            // Keys are positions, so they stay unique, but a row's saved state follows its index
            // rather than its group if the list is reordered.
            lazyColumn.item(key = index) {
                ProductionRow(
                    modifier = Modifier
                        .padding(bottom = 10.dp),
                    context = context,
                    header = title,
                    productions = productions,
                    moreButton = type == HomeItemGroupType.GENRE,
                    onMoreButtonClick = homeItemClick(
                        type = type,
                        context = context,
                        title = title,
                        genreId = typeValue,
                    ),
                    onItemFocused = scrollToItemAction(
                        coroutineScope = coroutineScope,
                        lazyListState = lazyListState,
                        index = index,
                    ),
                )
            }
        }
    }
}
