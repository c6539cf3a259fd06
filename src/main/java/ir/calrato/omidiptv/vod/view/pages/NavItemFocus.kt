/*
 * Adapts a FocusState callback to a Boolean one by passing on only isFocused.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.ui.focus.FocusState

class NavItemFocus(
    private val onFocus: (Boolean) -> Unit,
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        onFocus(focusState.isFocused)
    }
}
