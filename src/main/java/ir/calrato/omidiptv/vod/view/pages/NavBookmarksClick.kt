/*
 * Bookmarks click reports "BOOKMARKS" to onSelectItem, then clears the shared isFocusNav flag.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.runtime.MutableState

class NavBookmarksClick(
    private val onSelectItem: (String) -> Unit,
    private val isFocusNav: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onSelectItem("BOOKMARKS")
        isFocusNav.value = false
    }
}
