/*
 * Copies the bookmarks entry's focus changes straight into the shared isFocusNav state.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.runtime.MutableState

class NavFocusBookmarks(
    private val isFocusNav: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(isFocused: Boolean) {
        isFocusNav.value = isFocused
    }
}
