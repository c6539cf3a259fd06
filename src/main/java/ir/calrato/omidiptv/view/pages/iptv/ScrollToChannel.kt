package ir.calrato.omidiptv.view.pages.iptv

import androidx.compose.foundation.gestures.stopScroll
import androidx.compose.foundation.lazy.LazyListState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

/**
 * Scrolls to the flat position of a channel. Earlier groups are counted in the map's key order.
 */
internal suspend fun IptvPlayer.scrollToChannel(
    groupIndex: Int,
    firstLoad: Ref.BooleanRef,
    lazyListState: LazyListState,
    channelIndex: Int
) {
    val groupKeys = allGroupedChannels.keys.toList()
    // Number of channels in all groups before this one
    var targetIndex = 0
    // Example: earlier groups of 5 and 3 with channelIndex 1 gives 9. groupIndex must not exceed
    // the group count.
    for (i in 0..<groupIndex) {
        val thisGroup = allGroupedChannels[groupKeys[i]]!!
        targetIndex += thisGroup.size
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
