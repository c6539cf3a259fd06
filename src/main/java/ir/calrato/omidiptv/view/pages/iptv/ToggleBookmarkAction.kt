/*
 * Function object that calls the player's toggleBookmark each time it is invoked.
 */
package ir.calrato.omidiptv.view.pages.iptv

import kotlin.jvm.functions.Function0

internal class ToggleBookmarkAction(
    private val player: IptvPlayer
) : Function0<Unit> {
    override fun invoke() {
        player.toggleBookmark()
    }
}
