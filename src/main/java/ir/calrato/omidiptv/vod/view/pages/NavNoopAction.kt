package ir.calrato.omidiptv.vod.view.pages

/**
 * Default click handler, so callers need not pass a nullable lambda.
 */
object NavNoopAction : () -> Unit {
    override fun invoke() {
        // Default click handler does nothing.
    }
}
