package ir.calrato.omidiptv.vod.view.pages

/**
 * Default selection callback that ignores the chosen key.
 */
object NavIgnoreSelection : (String) -> Unit {
    override fun invoke(value: String) {
        // Default selection handler does nothing.
    }
}
