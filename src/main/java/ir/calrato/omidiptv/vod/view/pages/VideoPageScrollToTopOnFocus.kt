/*
 * Focus callback that, each time its element gains focus, launches a coroutine in the given scope
 * to animate pageScrollState back to offset 0.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.foundation.ScrollState
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class VideoPageScrollToTopOnFocus(
    private val coroutineScope: CoroutineScope,
    private val pageScrollState: ScrollState
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // Scroll the page back to the top once this element gains focus
        if (focusState.isFocused) coroutineScope.launch {
            // Losing focus does nothing, and every focus gain starts its own coroutine.
            delay(10)
            pageScrollState.animateScrollTo(0)
        }
    }
}
