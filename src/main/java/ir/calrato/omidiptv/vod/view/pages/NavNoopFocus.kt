package ir.calrato.omidiptv.vod.view.pages

/**
 * Default focus handler, so callers need not pass a nullable lambda.
 */
object NavNoopFocus : (Boolean) -> Unit {
    override fun invoke(isFocused: Boolean) {
        // Default focus handler does nothing.
    }
}
