/*
 * Renders a channel's menu label as white, start-aligned text that fills the row's width and shows
 * the channel number and title.
 */
package ir.calrato.omidiptv.view.pages.iptv

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import ir.calrato.omidiptv.models.IPTVChannel

@Composable
internal fun RowScope.ChannelButtonLabel(channel: IPTVChannel) {
    // The label is the number, a dash, then the title, so channel 5 titled News reads "5 - News".
    Text(
        "${channel.number} - ${channel.title}",
        modifier = Modifier.fillMaxWidth(),
        color = Color.White,
        textAlign = TextAlign.Start
    )
}
