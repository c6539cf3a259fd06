/*
 * Draws one channel menu entry as a text button labelled with the channel. Clicking it selects
 * that channel and group on the player, and the modifier is read from the shared reference when
 * composed.
 */
package ir.calrato.omidiptv.view.pages.iptv

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import ir.calrato.omidiptv.models.IPTVChannel
import kotlin.jvm.internal.Ref

@Composable
internal fun ChannelItemContent(
    player: IptvPlayer,
    channel: IPTVChannel,
    groupTitle: String,
    modifier: Ref.ObjectRef<Modifier>
) {
    TextButton(
        onClick = ChannelClickAction(player, channel, groupTitle)::invoke,
        modifier = modifier.element
    ) {
        ChannelButtonLabel(channel)
    }
}
