/*
 * Returns an action that, in the given scope, stops any running scroll, waits 10 ms, then animates
 * to the item at index.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.foundation.gestures.stopScroll
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun scrollToItemAction(
    coroutineScope: CoroutineScope,
    lazyListState: LazyListState,
    index: Int
): () -> Unit = {
    coroutineScope.launch {
        lazyListState.stopScroll()
        delay(10)
        // The offset of -140 leaves the target item 140 pixels past the start of the list's
        // viewport, not flush against it.
        lazyListState.animateScrollToItem(index, scrollOffset = -140)
    }
}
