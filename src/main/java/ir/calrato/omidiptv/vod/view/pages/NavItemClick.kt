/*
 * Click adapter that forwards each call to the wrapped onClick.
 */
package ir.calrato.omidiptv.vod.view.pages

class NavItemClick(
    private val onClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onClick()
    }
}
