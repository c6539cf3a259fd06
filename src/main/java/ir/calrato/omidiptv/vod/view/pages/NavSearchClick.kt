/*
 * Search click reports "SEARCH" to onSelectItem, then clears the shared isFocusNav flag.
 */
package ir.calrato.omidiptv.vod.view.pages

import androidx.compose.runtime.MutableState

class NavSearchClick(
    private val onSelectItem: (String) -> Unit,
    private val isFocusNav: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        onSelectItem("SEARCH")
        isFocusNav.value = false
    }
}
