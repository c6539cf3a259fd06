/*
 * A shared (Boolean) -> Unit that ignores its argument, for callers that need a callback.
 */
package ir.calrato.omidiptv.vod.view.pages

internal object VideoPageNoOp : (Boolean) -> Unit {
    override fun invoke(isBookmarked: Boolean) {}
}
