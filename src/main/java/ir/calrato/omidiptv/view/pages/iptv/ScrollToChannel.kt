package ir.calrato.omidiptv.view.pages.iptv

import androidx.compose.foundation.gestures.stopScroll
import androidx.compose.foundation.lazy.LazyListState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Scrolls to the menu item of a channel. Earlier groups are counted in the map's key order, each
 * non-empty one with its header item.
 */
internal suspend fun IptvPlayer.scrollToChannel(
    groupIndex: Int,
    firstLoad: Ref.BooleanRef,
    lazyListState: LazyListState,
    channelIndex: Int
) {
    val groupKeys = allGroupedChannels.keys.toList()
    // Number of items (headers and channels) in all groups before this one, plus this one's header
    var targetIndex = 1
    // Example: earlier groups of 5 and 3 with channelIndex 1 gives 12. groupIndex must not exceed
    // the group count.
    for (i in 0..<groupIndex) {
        val thisGroup = allGroupedChannels[groupKeys[i]]!!
        if (thisGroup.isNotEmpty()) targetIndex += thisGroup.size + 1
    }
    if (firstLoad.element) {
        lazyListState.scrollToItem(targetIndex + channelIndex, -140)
        firstLoad.element = false
    } else {
        lazyListState.stopScroll()
        delay(10)
        lazyListState.animateScrollToItem(targetIndex + channelIndex, -140)
    }
}
