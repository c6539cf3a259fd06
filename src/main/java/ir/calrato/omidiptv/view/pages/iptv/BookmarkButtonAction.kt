/*
 * Wraps a callback as a function object; invoking it just runs the callback.
 */
package ir.calrato.omidiptv.view.pages.iptv

import kotlin.jvm.functions.Function0

internal class BookmarkButtonAction(
    private val onToggleBookmark: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onToggleBookmark()
    }
}
