/*
 * Focus-change callback for one channel item in the menu list. When the item gains focus, it
 * launches a coroutine in the given scope. That coroutine calls scrollToChannel with the stored
 * group and channel indices, the shared first-load flag and the list state.
 */
package ir.calrato.omidiptv.view.pages.iptv

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.ui.focus.FocusState
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ChannelFocusHandler(
    private val coroutineScope: CoroutineScope,
    private val player: IptvPlayer,
    private val groupIndex: Int,
    private val firstLoad: Ref.BooleanRef,
    private val lazyListState: LazyListState,
    private val channelIndex: Int
) : Function1<FocusState, Unit> {
    override fun invoke(focusState :FocusState) {
        // Losing focus does nothing; only gaining focus triggers a scroll.
        if (focusState.isFocused) {
            coroutineScope.launch {
                player.scrollToChannel(
                    groupIndex,
                    firstLoad,
                    lazyListState,
                    channelIndex
                )
            }
        }
    }
}
