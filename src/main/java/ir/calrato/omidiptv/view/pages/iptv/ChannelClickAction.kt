/*
 * Click callback bound to one channel and its group title; invoking it passes both to the player's
 * setChannelAndGroup.
 */
package ir.calrato.omidiptv.view.pages.iptv

import ir.calrato.omidiptv.models.IPTVChannel
import kotlin.jvm.functions.Function0

internal class ChannelClickAction(
    private val player: IptvPlayer,
    private val channel: IPTVChannel,
    private val groupTitle: String
) : Function0<Unit> {
    override fun invoke() {
        player.setChannelAndGroup(channel, groupTitle)
    }
}
