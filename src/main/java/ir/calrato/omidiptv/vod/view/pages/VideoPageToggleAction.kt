/*
 * Zero-argument action that sends onToggleBookmark the negation of the captured flag.
 */
package ir.calrato.omidiptv.vod.view.pages

internal class VideoPageToggleAction(
    private val onToggleBookmark: (Boolean) -> Unit,
    private val isBookmarked: Boolean
) : () -> Unit {
    override fun invoke() {
        // The flag is fixed at construction; for example, false sends true.
        onToggleBookmark(!isBookmarked)
    }
}
